/*
 * Shows or hides the WebView on the UI thread; showing also requests focus and a layout, while
 * hiding uses GONE so the view takes no space.
 */
package com.galnenia.webView;

import android.view.View;

class SetVisibilityTask implements Runnable {

	final AndroidWebView owner;
	final boolean visible;
	
	SetVisibilityTask(final AndroidWebView _owner, final boolean _visible) {
		super();
		this.owner = _owner;
		this.visible = _visible;
	}

	@Override
	public void run() {

		if (visible) {
			// 表示.
			owner.webView.setVisibility(View.VISIBLE);
			owner.webView.requestFocus();
			owner.webView.requestLayout();
		} else {
			// 非表示.
			owner.webView.setVisibility(View.GONE);
		}
	}
}
