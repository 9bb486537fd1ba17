/*
 * Provides lazily created shared services, namely a background HandlerThread with its Handler and
 * the system Vibrator. It also routes dialog ids to the right builder and passes activity results
 * on to registered GalneniaActivityListener objects. All state is static, so every caller shares
 * one thread, one vibrator and one listener list.
 */
package com.galnenia.androidPlugin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 * このクラスに、ExtendedActivityとExtendedNativeActivityで共用する、staticメンバを宣言する。
 *
 */
public class ExtendedSharedActivity {

	/**
	 * Ids below this go to DialogManager, which itself builds only ids up to 0xFF.
	 */
	static final int NORMAL_DIALOG_MAX = 0x0400;
	/**
	 * Checked before the range test, because 3000 lies above NORMAL_DIALOG_MAX.
	 */
	static final int GOOGLE_ACCOUNT_DIALOG = 3000; 
	
	private static Handler bgHandler = null;	
	private static HandlerThread bgThread;
	
	/**
	 * The first call starts the thread and binds the handler to its looper; later calls reuse
	 * both.
	 */
	static Handler getBgHandler() {
		if(bgHandler==null){
			bgThread = new HandlerThread("BackGround");
			bgThread.start();
			bgHandler = new Handler(bgThread.getLooper());
		}
		return bgHandler;
	}
	
	private static Vibrator vibrator = null;
	
	/**
	 * The Vibrator is fetched from whichever activity is current at the first call and cached from
	 * then on.
	 */
	static Vibrator getVibrator() {
		if(vibrator==null){
			vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return vibrator;
	}
	
	/**
	 * Unknown ids are logged and produce a null dialog.
	 */
	static Dialog onCreateDialog(Context context, int dialogID, Bundle extra) {
		Dialog dialog = null;
		//特殊ID
		//ID順は、ID対になるよう気を付ける
		if(dialogID == GOOGLE_ACCOUNT_DIALOG) {
			dialog = AuthGoogle.createGoogleAccountDialog(context, extra);
		} else if(dialogID < NORMAL_DIALOG_MAX) {
			dialog = DialogManager.createDialog(dialogID, context, extra);
		} else {
			PluginUncaughtExceptionHandler.saveState(new Throwable("DIALOG_ID = "+dialogID));
		}
		return dialog;
	}
	
	private static ArrayList<GalneniaActivityListener> activityListeners = new ArrayList<GalneniaActivityListener>();

	public static void addActivityListener(GalneniaActivityListener listener) {
		activityListeners.add(listener);
	}

	public static void removeActivityListener(GalneniaActivityListener listener) {
		activityListeners.remove(listener);
	}

	static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Iterates over a copy so that a listener may add or remove listeners during its own
		// callback.
		for(GalneniaActivityListener listener : new ArrayList<GalneniaActivityListener>(activityListeners)) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
