/*
 * Loads an HTML string into the WebView on the UI thread, with no base URL and no history URL,
 * using the given MIME type and encoding.
 */
package com.galnenia.webView;

class LoadDataTask implements Runnable {

	final AndroidWebView owner;
	final String data;
	final String mimeType;
	final String encoding;
	
	LoadDataTask(final AndroidWebView _owner, final String _data, final String _mimeType, final String _encoding) {
		super();
		this.owner = _owner;
		this.data = _data;
		this.mimeType = _mimeType;
		this.encoding = _encoding;
	}

	@Override
	public void run() {
		owner.webView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
	}
}
