/*
 * Reads the app's package name, version name and version code once, when the singleton is first
 * built, and returns them as a JSON string.
 */
package com.galnenia.androidPlugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class PackageInfomation {
	
	private static PackageInfomation instance;
	
	public static PackageInfomation getInstance() {
		if (instance == null) {
			instance = new PackageInfomation();
		}
		return instance;
	}
	
	public static String getPackageInfo() {
		return PackageInfomation.getInstance().jsonConvert();
	}
	
	/**
	 * On failure the fields keep whatever was set so far, e.g. a package name with a "" version
	 * name and a version code of 0.
	 */
	private PackageInfomation() {
		try {
			packageName  = UnityPlayer.currentActivity.getPackageName();
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
			PackageInfo  pInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			versionName = pInfo.versionName;
			versionCode = pInfo.versionCode;
		} catch(Throwable t) {
			PluginUncaughtExceptionHandler.saveState(t);
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so these defaults do not overwrite the
	 * values read there.
	 */
	String packageName = "";
	String versionName = "";
	int versionCode = 0;
	
	private String jsonConvert() {
		final JSONObject json = new JSONObject();
		try {
			json.put("packageName", packageName);
			json.put("versionName", versionName);
			json.put("versionCode", versionCode);
		} catch(Throwable t) {
			PluginUncaughtExceptionHandler.saveState(t);
		}
		return json.toString();
	}
	
}
