/*
 * Sends a POST request with the given body bytes to a URL in the WebView, on the UI thread.
 */
package com.galnenia.webView;

class PostUrlTask implements Runnable {

	final AndroidWebView owner;
	final String url;
	final byte[] postData;
	
	PostUrlTask(final AndroidWebView _owner, final String _url, final byte[] _postData) {
		super();
		this.owner = _owner;
		this.url = _url;
		this.postData = _postData;
	}

	@Override
	public void run() {
		owner.webView.postUrl(url, postData);
	}
}
