/*
 * Applies the position and size built by setRect to the WebView on the UI thread, where the parent
 * frame interprets the margins.
 */
package com.galnenia.webView;

import android.widget.FrameLayout;

class SetLayoutParamsTask implements Runnable {

	final AndroidWebView owner;
	final FrameLayout.LayoutParams layoutParams;
	
	SetLayoutParamsTask(final AndroidWebView _owner, final FrameLayout.LayoutParams _layoutParams) {
		super();
		this.owner = _owner;
		this.layoutParams = _layoutParams;
	}

	@Override
	public void run() {
		owner.webView.setLayoutParams(layoutParams);
	}
}
