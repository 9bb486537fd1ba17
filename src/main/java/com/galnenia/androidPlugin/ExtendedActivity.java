/*
 * Hooks the Unity player activity: dialog creation and activity results go to
 * ExtendedSharedActivity's static handlers, and DeviceInfomation's listener runs only while the
 * activity is resumed.
 */
package com.galnenia.androidPlugin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity activity of this plug-in; the members shared with ExtendedNativeActivity live in
 * ExtendedSharedActivity.
 */
public class ExtendedActivity extends UnityPlayerActivity {

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return ExtendedSharedActivity.onCreateDialog(this, id, args);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DeviceInfomation.getInstance().resumeDeviceInfoListener();
	}

	@Override
	protected void onPause() {
		// Paused before super.onPause, mirroring onResume, which resumes the listener only after
		// super.onResume.
		DeviceInfomation.getInstance().pauseDeviceInfoListener();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ExtendedSharedActivity.onActivityResult(requestCode, resultCode, data);
	}
}
