/*
 * Singleton entry point whose public methods Unity calls. Each one forwards to another part of the
 * plugin: package info, network and battery listeners, the uncaught-exception handler, dialogs,
 * Google sign-in, vibration and web views. unitySendMessage is the path back to Unity;
 * DeviceInfomation and DialogManager use it to deliver JSON to the Unity object named by
 * UNITY_CLASSNAME.
 */
package com.galnenia.androidPlugin;

import com.unity3d.player.UnityPlayer;

public class PluginMain {

	/**
	 * Name of the Unity object that receives messages; the method argument picks its receiver,
	 * e.g. NetworkInfoReceiver.
	 */
	static final String UNITY_CLASSNAME = "PluginController";
	
	private static PluginMain instance;
	
	public static PluginMain getInstance() {
		if (instance == null) {
			instance = new PluginMain();
		}
		return instance;
	}
	
	public String getPackageInfo() {
		return PackageInfomation.getPackageInfo();
	}

	public void startNetworkInfoListener() {
		DeviceInfomation.getInstance().startNetworkInfoListener();
	}
	public void stopNetworkInfoListener() {
		DeviceInfomation.getInstance().stopNetworkInfoListener();
	}
	
	public void startBatteryInfoListener() {
		DeviceInfomation.getInstance().startBatteryInfoListener();
	}
	public void stopBatteryInfoListener() {
		DeviceInfomation.getInstance().stopBatteryInfoListener();
	}
	
	/**
	 * Replaces the default uncaught-exception handler for every thread in the process with one
	 * built from the given files path.
	 */
	public void setExceptionHandler(String filespath) {
		Thread.setDefaultUncaughtExceptionHandler(new PluginUncaughtExceptionHandler(filespath));
	}
	
	public void showAlertDialog(int dialogId, String title, String[] items, boolean cancelable) {
		DialogManager.showAlertDialog(dialogId, title, items, cancelable);
	}
	
	/**
	 * Returns "" if no result is stored; otherwise the result is removed as it is read.
	 */
	public String getDialogResult(int dialogId) {
		return DialogManager.getDialogResult(dialogId);
	}
	
	/**
	 * Discards any stored result for this id without returning it.
	 */
	public void removeDiarogResult(int dialogId) {
		DialogManager.removeDialogResult(dialogId);
	}
	
	public void authenticateGoogleID(boolean showDialogSingleAccount, boolean forceSelectID) {
		AuthGoogle.authenticate(showDialogSingleAccount, forceSelectID);
	}
	
	/**
	 * All vibration calls go through the Vibrator cached by ExtendedSharedActivity.
	 */
	public void vibrate(long milliseconds) {
		ExtendedSharedActivity.getVibrator().vibrate(milliseconds);
	}
	/**
	 * In the Android Vibrator API, a repeat of -1 plays the pattern once; any other value is the
	 * pattern index to loop from.
	 */
	public void vibrate(long[] pattern, int repeat) {
		ExtendedSharedActivity.getVibrator().vibrate(pattern, repeat);
	}
	public void vibrateOff() {
		ExtendedSharedActivity.getVibrator().cancel();
	}
	
	/**
	 * Delivers msg as the single string argument of the named method on the PluginController
	 * object.
	 */
	public void unitySendMessage(String method, String msg) {
		UnityPlayer.UnitySendMessage(UNITY_CLASSNAME, method, msg);
	}
	
	/**
	 * webViewCreate returns an int, and the other web view methods take an int id; all of them
	 * forward to the WebViewManager singleton.
	 */
	public int webViewCreate(String path) {
		return WebViewManager.getInstance().create(path);
	}
	public int webViewCreate(String path, int left, int top, int width, int height) {
		return WebViewManager.getInstance().create(path, left, top, width, height);
	}
	public void webViewDestroy(int id) {
		WebViewManager.getInstance().destroy(id);
	}
	public void webViewLoadURL(int id, String url) {
		WebViewManager.getInstance().loadURL(id, url);
	}
	public void webViewLoadData(int id, String data, String mime, String encoding) {
		WebViewManager.getInstance().loadData(id, data, mime, encoding);
	}
	public void webViewSetRect(int id, int left, int top, int width, int height) {
		WebViewManager.getInstance().setRect(id, left, top, width, height);
	}
	public void webViewSetVisibility(int id, boolean visibility) {
		WebViewManager.getInstance().setVisibility(id, visibility);
	}
	public void webViewGoBackPage(int id) {
		WebViewManager.getInstance().goBackPage(id);
	}
	public void webViewGoForwardPage(int id) {
		WebViewManager.getInstance().goForwardPage(id);
	}
	public void webViewReloadPage(int id) {
		WebViewManager.getInstance().reloadPage(id);
	}
	public void webViewPostURL(int id, String url, byte[] post) {
		WebViewManager.getInstance().postURL(id, url, post);
	}
	public void addSchema(String sche) {
		WebViewManager.getInstance().addSchema(sche);
	}
	public void removeSchema(String sche) {
		WebViewManager.getInstance().removeSchema(sche);
	}
	
}
