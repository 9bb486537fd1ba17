package com.galnenia.webView;

/**
 * Goes back one page on the UI thread; it does nothing before create or after destroy.
 */
class GoBackPageTask implements Runnable {

	final AndroidWebView owner;
	
	GoBackPageTask(final AndroidWebView _owner) {
		super();
		this.owner = _owner;
	}

	@Override
	public void run() {
		// Read on every run because the view can be created or destroyed after this task is made.
		if (owner.webView == null) {
			return;
		}
		// 戻る.
		if (owner.webView.canGoBack()) {
			owner.webView.goBack();
		}
	}
}
