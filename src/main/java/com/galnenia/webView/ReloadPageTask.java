package com.galnenia.webView;

/**
 * Reloads the page on the UI thread; it does nothing before create or after destroy.
 */
class ReloadPageTask implements Runnable {

	final AndroidWebView owner;
	
	ReloadPageTask(final AndroidWebView _owner) {
		super();
		this.owner = _owner;
	}

	@Override
	public void run() {
		// Read on every run because the view can be created or destroyed after this task is made.
		if (owner.webView == null) {
			return;
		}
		// 再読み込み.
		owner.webView.reload();
	}
}
