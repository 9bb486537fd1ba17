/*
 * Unity-facing handle on one WebView. Each public call that touches the view packs its arguments
 * into a small task and posts it to the activity's UI thread. create has to come first, because
 * the navigation, layout and visibility tasks use the webView field that WebViewSetupTask fills
 * in. Page events return through PageEventClient and are forwarded by sendUnityMessage to the
 * Unity object named in create. The schema list is edited from the caller and read on the UI
 * thread, so it is synchronized.
 */
package com.galnenia.webView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class AndroidWebView {

	// 非公開静的プロパティ
	private static final String shouldOverrideLoadingEvent = "OnShouldOverrideLoading";
	private static final String pageStartedEvent = "OnPageStarted";
	private static final String pageFinishedEvent = "OnPageFinished";
	private static final String receivedErrorEvent = "OnReceivedError";

	// 公開プロパティ
	WebView webView;
	/**
	 * Target of every UnitySendMessage call; it stays empty until create sets it.
	 */
	private String unityObjectName = "";
	/**
	 * URL schemes whose navigation is handed to Unity instead of being loaded, matched exactly
	 * against the text before a URL's first colon.
	 */
	List<String> schemas = Collections.synchronizedList(new ArrayList<String>());

	// 非公開メソッド
	final void sendUnityMessage(String method, String message) {
		// A null method or message drops the event; PageEventClient sends an empty string when
		// there is no detail.
		if ((method == null) || (message == null)) {
			return;
		}
		UnityPlayer.UnitySendMessage(unityObjectName, method, message);
	}

	// 公開メソッド
	public void addSchema(String _schema) {
		schemas.add(_schema);
	}

	public void create(String gameObjectName) {

		// Set Unity GameObject
		unityObjectName = gameObjectName;

		// Webビューレイアウトを初期化.
		WebViewLayout layout = WebViewLayout.getInstance();

		// ウェブビューを構築.
		Activity currentActivity = UnityPlayer.currentActivity;
		// WebViewSetupTask creates the WebView and adds it to the shared layout; posted tasks run
		// in order, so calls made after this one find webView set.
		currentActivity.runOnUiThread(new WebViewSetupTask(this, currentActivity, layout));
	}

	/**
	 * DestroyWebViewTask returns at once if the view was never built.
	 */
	public void destroy() {

		// Webビューレイアウトを初期化.
		WebViewLayout layout = WebViewLayout.getInstance();

		// ウェブビューを破棄.
		UnityPlayer.currentActivity.runOnUiThread(new DestroyWebViewTask(this, layout));
	}

	/**
	 * Like the other calls, navigation is posted to the UI thread that owns the WebView.
	 */
	public void goBackPage() {
		UnityPlayer.currentActivity.runOnUiThread(new GoBackPageTask(this));
	}

	public void goForwardPage() {
		UnityPlayer.currentActivity.runOnUiThread(new GoForwardPageTask(this));
	}

	public void loadData(String data, String mimeType, String encoding) {
		UnityPlayer.currentActivity.runOnUiThread(new LoadDataTask(this, data, mimeType, encoding));
	}

	public void loadURL(String url) {
		UnityPlayer.currentActivity.runOnUiThread(new LoadUrlTask(this, url));
	}

	public void postURL(String url, byte[] postData) {
		UnityPlayer.currentActivity.runOnUiThread(new PostUrlTask(this, url, postData));
	}

	public void reloadPage() {
		UnityPlayer.currentActivity.runOnUiThread(new ReloadPageTask(this));
	}

	public void removeSchema(String _schema) {
		schemas.remove(_schema);
	}

	/**
	 * The position is given as margins inside a frame with no gravity; for example, setRect(10,
	 * 20, 300, 200) places a 300 by 200 pixel view 10 pixels from the left and 20 from the top.
	 */
	public void setRect(int x, int y, int width, int height) {

		final FrameLayout.LayoutParams layoutParams =
				new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;

		UnityPlayer.currentActivity.runOnUiThread(new SetLayoutParamsTask(this, layoutParams));
	}

	public void setVisibility(final boolean visibility) {
		UnityPlayer.currentActivity.runOnUiThread(new SetVisibilityTask(this, visibility));
	}
}
