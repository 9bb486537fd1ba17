/*
 * Builds the WebView for an AndroidWebView on the UI thread. The view starts hidden and focusable,
 * with overlay scrollbars, zoom off, and JavaScript and plugins on. It is then added to the shared
 * layout with a PageEventClient attached.
 */
package com.galnenia.webView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

class WebViewSetupTask implements Runnable {

	final AndroidWebView owner;
	final Activity activity;
	final WebViewLayout layout;
	
	WebViewSetupTask(final AndroidWebView _owner, final Activity _activity, final WebViewLayout _layout) {
		super();
		this.owner = _owner;
		this.activity = _activity;
		this.layout = _layout;
	}

	/**
	 * webView stays null until this runs; the view stays hidden until setVisibility(true) is
	 * called.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void run() {
		// ウェブビューを構築.
		owner.webView = new WebView(activity);

		// 最初は非表示状態にしておく.
		owner.webView.setVisibility(View.GONE);

		// フォーカスを有効にする.
		owner.webView.setFocusable(true);
		owner.webView.setFocusableInTouchMode(true);

		// スクロールバーをWebViewのコンテンツ上に重ねて表示する.
		owner.webView.setVerticalScrollbarOverlay(true);
		owner.webView.setHorizontalScrollbarOverlay(true);

		// ウェブビューの設定を行う.
		WebSettings settings = owner.webView.getSettings();
		settings.setSupportZoom(false); // ズームを無効化.
		settings.setJavaScriptEnabled(true); // JavaScriptを有効.
		settings.setPluginState(WebSettings.PluginState.ON);

		// ウェブビューをレイアウトに追加.
		layout.addView(owner.webView);

		// イベントリスナを登録.
		owner.webView.setWebViewClient(new PageEventClient(this));
	}
	
}
