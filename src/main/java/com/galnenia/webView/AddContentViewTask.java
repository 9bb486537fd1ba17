/*
 * Adds the shared WebViewLayout frame over the whole activity content on the UI thread and makes
 * it focusable, in touch mode too, so the web views inside can take focus.
 */
package com.galnenia.webView;

import android.app.Activity;
import android.widget.FrameLayout;

class AddContentViewTask implements Runnable {
	
	final WebViewLayout layout;
	final Activity activity;
	
	AddContentViewTask(final WebViewLayout _layout, final Activity _activity) {
		super();
		this.layout = _layout;
		this.activity = _activity;
	}

	@Override
	public void run() {
		FrameLayout.LayoutParams layoutParams =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
		activity.addContentView(layout.layout, layoutParams);
		
		layout.layout.setFocusable(true);
		layout.layout.setFocusableInTouchMode(true);
	}
	
}
