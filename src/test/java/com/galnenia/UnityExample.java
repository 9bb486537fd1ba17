package com.galnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.galnenia.androidPlugin.PluginMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The example that README's start command runs: it does Unity's part under Robolectric and prints
 * what the plug-in sent back to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() throws Exception {
		UnityTestSupport.startGame();
		PluginMain plugin = PluginMain.getInstance();
		System.out.println("getPackageInfo() = " + plugin.getPackageInfo());

		plugin.showAlertDialog(1, "Choose a world", new String[] { "Forest", "Desert", "Sea" }, true);
		// Runs the work the plug-in posted to the main thread, so the dialog exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 1 is "Desert". The next idle delivers what the click sends to Unity.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();

		// Each message comes from the log under the tag "Unity".
		for (String message : UnityTestSupport.unityMessages()) {
			System.out.println("UnitySendMessage " + message);
		}
	}
}
