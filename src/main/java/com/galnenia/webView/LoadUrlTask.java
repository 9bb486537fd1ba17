/*
 * Loads a URL into the WebView on the UI thread; webView must already exist.
 */
package com.galnenia.webView;

class LoadUrlTask implements Runnable {

	final AndroidWebView owner;
	final String url;
	
	LoadUrlTask(final AndroidWebView _owner, final String _url) {
		super();
		this.owner = _owner;
		this.url = _url;
	}
	
	@Override
	public void run() {
		owner.webView.loadUrl(url);
	}
}
