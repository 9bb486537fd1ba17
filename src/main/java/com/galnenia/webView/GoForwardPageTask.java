package com.galnenia.webView;

/**
 * Goes forward one page on the UI thread; it does nothing before create or after destroy.
 */
class GoForwardPageTask implements Runnable {

	final AndroidWebView owner;
	
	GoForwardPageTask(final AndroidWebView _owner) {
		super();
		this.owner = _owner;
	}

	@Override
	public void run() {
		// Read on every run because the view can be created or destroyed after this task is made.
		if (owner.webView == null) {
			return;
		}
		// 進む.
		if (owner.webView.canGoForward()) {
			owner.webView.goForward();
		}
	}
}
