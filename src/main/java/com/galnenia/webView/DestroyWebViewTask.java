/*
 * Tears down the WebView on the UI thread. It removes the view from the shared layout, stops
 * loading, clears cache and history, detaches both clients, destroys it and nulls the field. It
 * returns early when create never ran.
 */
package com.galnenia.webView;

class DestroyWebViewTask implements Runnable {

	final AndroidWebView owner;
	final WebViewLayout layout;
	
	DestroyWebViewTask(final AndroidWebView _owner, final WebViewLayout _layout) {
		super();
		this.owner = _owner;
		this.layout = _layout;
	}
	
	@Override
	public void run() {
		// 未作成の場合は何もしない.
		if (owner.webView == null) {
			return;
		}

		layout.removeView(owner.webView);
		owner.webView.stopLoading();
		owner.webView.clearCache(true);
		owner.webView.clearHistory();
		owner.webView.removeAllViews();
		owner.webView.setWebViewClient(null);
		// クロムクライアントを解除する.
		owner.webView.setWebChromeClient(null);
		// 破棄メソッドを呼ぶ.
		owner.webView.destroy();
		owner.webView = null;
	}
	
}
