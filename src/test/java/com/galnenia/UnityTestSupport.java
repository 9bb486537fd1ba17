package com.galnenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galnenia.androidPlugin.ExtendedActivity;
import com.galnenia.androidPlugin.ExtendedProxyActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What Unity does around the plug-in in the tests: starts the game from the launcher, and reads
 * what the plug-in sent through UnitySendMessage (the stand-in logs it under "Unity").
 */
public class UnityTestSupport {

	/**
	 * Launches ExtendedProxyActivity and follows the intent it starts to the game activity. The
	 * plug-in's singletons live as long as the process, so the ones tied to an activity are made
	 * anew for each test's activity, as in a new process.
	 */
	public static ExtendedActivity startGame() throws Exception {
		// Clearing these makes the plug-in build them again for this test's activity. A renamed
		// field fails here with NoSuchFieldException.
		for (String[] field : new String[][] { { "androidPlugin.ExtendedSharedActivity", "vibrator" },
				{ "androidPlugin.ExtendedSharedActivity", "bgHandler" }, { "androidPlugin.AuthGoogle", "authInfo" },
				{ "androidPlugin.WebViewManager", "instance" }, { "androidPlugin.DeviceInfomation", "instance" } }) {
			setStatic(Class.forName("com.galnenia." + field[0]), field[1], null);
		}
		// setupActivity takes the launcher through resume; by then it must have started the game
		// and be finishing.
		ExtendedProxyActivity proxy = Robolectric.setupActivity(ExtendedProxyActivity.class);
		Intent next = shadowOf(proxy).getNextStartedActivity();
		assertTrue(proxy.isFinishing());
		// Built from the proxy's own intent, so whatever extras it adds reach the game activity.
		return Robolectric.buildActivity(ExtendedActivity.class, next).setup().get();
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// The fields are private; the null target is because they are static.
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Messages sent to Unity, each as "GameObject.method: message". */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static void clearUnityMessages() {
		ShadowLog.clear();
	}

	/** Makes the calls from a thread of the game's own, as Unity does, and waits for them. */
	public static void runOnGameThread(Runnable calls) throws InterruptedException {
		// Calls that must move to the main looper are queued, not run inline. join waits only for
		// the calls, not for the work they queue.
		Thread game = new Thread(calls);
		game.start();
		game.join();
	}

	/** Runs the main looper until the condition holds, for work done on background threads. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 seconds; a condition that already holds returns after the first idle,
		// without sleeping.
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The pause lets background threads progress and post to the looper.
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
}
