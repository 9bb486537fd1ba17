/*
 * Relays WebView page events to Unity through the owning AndroidWebView, reached via the setup
 * task. Start, finish and error each send an empty message, and on finish the view also requests
 * focus and a layout.
 */
package com.galnenia.webView;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageEventClient extends WebViewClient {

	// 公開プロパティ
	final WebViewSetupTask setupTask;
	
	// コンストラクタ
	PageEventClient(final WebViewSetupTask _setupTask) {
		super();
		this.setupTask = _setupTask;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// フォーカスを有効化する.
		setupTask.owner.webView.requestFocus(View.FOCUS_DOWN);
		setupTask.owner.webView.requestLayout();
		setupTask.owner.sendUnityMessage("OnPageFinished", "");
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		setupTask.owner.sendUnityMessage("OnPageStarted", "");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		setupTask.owner.sendUnityMessage("OnReceivedError", "");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		// The scheme is the text before the first colon; for tel:123 it is tel, and if tel is
		// listed, the URL goes to Unity and is not loaded.
		String scheme = url.substring(0, url.indexOf(":"));
		if (setupTask.owner.schemas.contains(scheme)) {
			setupTask.owner.sendUnityMessage("OnShouldOverrideLoading", url);
			return true;
		}
		
		return false;
	}

}
