/*
 * Wraps one Android WebView per instance, and every operation posts its work to the UI thread of
 * Unity's current activity. create builds the view and attaches it to WebViewManager's shared
 * layout. It also installs a client that reports page events to Unity through
 * PluginMain.unitySendMessage, tagged with the view's ID, and cancels loads whose scheme is
 * registered with the manager. destroy detaches and releases the view.
 */
package com.galnenia.androidPlugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class Webview {

	@SuppressLint("SetJavaScriptEnabled")
	public void create(final String url, final int id) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable(){
			public void run() {

				webView = new WebView(activity);

				// The view starts hidden; the setVisibility(true) call at the end shows it once
				// the first load has been started.
				webView.setVisibility(View.GONE);
				webView.setFocusable(true);
				webView.setFocusableInTouchMode(true);

				WebViewManager.getInstance().addView(webView);

				webView.setWebViewClient(new WebViewClient() {

					@Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {

						boolean isCancel = false;
						// The scheme is the text before the first colon. With ID 3 and "myapp"
						// registered through addSchema, the URL "myapp:open" sends "{3}myapp:open"
						// to Unity, and returning true cancels the load.
						String schema = url.substring(0, url.indexOf(":"));

						if(WebViewManager.getInstance().schemaContains(schema))
						{
							//Unity側に通知
							String sendIDCvt = "{" + id + "}";
							PluginMain.getInstance().unitySendMessage( ON_SHOULD_OVERRIDE_URL_LOADING,
									sendIDCvt + url);

							isCancel = true;

						}
				    	return isCancel;
				    }

					// Page-start, page-finish and error events send only the ID as text, for
					// example "3", without the URL.
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						//Unity側に通知
						PluginMain.getInstance().unitySendMessage( ON_PAGE_STARTED, String.valueOf(id));
				    }

					@Override
					public void onPageFinished(WebView view, String url)
					{
						webView.requestFocus();
						webView.requestLayout();

						//Unity側に通知
						PluginMain.getInstance().unitySendMessage( ON_PAGE_FINISHED, String.valueOf(id));
				    }

					@Override
				    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
					{
						//Unity側に通知
						PluginMain.getInstance().unitySendMessage( ON_RECEIVED_ERROR , String.valueOf(id));
				    }
				 });

				// JavaScript is turned on here, which is the lint case the SuppressLint on create
				// covers; zoom is turned off.
				WebSettings set = webView.getSettings();
				set.setSupportZoom(false);
				set.setJavaScriptEnabled(true);
				set.setPluginState(WebSettings.PluginState.ON);

				webView.loadUrl(url);

				// Posts a second runnable, which runs after this one has finished.
				setVisibility(true);
			}
		});
	}

	public void destroy()
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(webView != null)
				{
					// The view is detached from the shared layout before it is destroyed, and the
					// field is nulled so the guarded navigation calls below skip it afterwards.
					WebViewManager.getInstance().removeView(webView);
					webView.stopLoading();
					webView.clearCache(true);
					webView.clearHistory();
					webView.removeAllViews();
					webView.setWebViewClient(null);
					webView.setWebChromeClient(null);
					webView.destroy();
					webView = null;
				}
			}
		});
	}

	public void loadURL(final String url)
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				webView.loadUrl(url);
			}
		});
	}

	public void loadData(final String data, final String mimeType, final String encoding)
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// No base URL or history URL is given; only the data, MIME type and encoding are
				// passed on.
				webView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
			}
		});
	}

	public void setRect(int leftMargin, int topMargin, int width, int height)
	{
		Activity activity = UnityPlayer.currentActivity;
		// The params are built on the calling thread and applied on the UI thread. With
		// NO_GRAVITY, the margins offset the view from the layout's top-left corner.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				webView.setLayoutParams(params);
			}
		});
	}

	public void setVisibility(final boolean visibility)
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(visibility)
				{
					webView.setVisibility(View.VISIBLE);
					// Showing the view also requests focus and a layout pass, the same steps
					// onPageFinished takes.
					webView.requestFocus();
					webView.requestLayout();

				}
				else
				{
					webView.setVisibility(View.GONE);
				}
			}
		});
	}

	public void goBackPage()
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// canGoBack makes the call a no-op at the start of the history.
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
	}

	public void goForwardPage()
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (webView != null && webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
	}

	public void reloadPage()
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (webView != null) {
					webView.reload();
				}
			}
		});
	}

	public void postURL(final String url, final byte[] postData)
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				webView.postUrl(url, postData);
			}
		});
	}

	/**
	 * Assigned and cleared only inside UI-thread runnables: it is null before create's runnable
	 * runs and after destroy's runnable runs.
	 */
	private WebView webView;
	/**
	 * Event names passed as the first argument of PluginMain.unitySendMessage; the second argument
	 * carries the ID, followed by the URL in one case.
	 */
	private static final String ON_SHOULD_OVERRIDE_URL_LOADING = "OnWebViewShouldOverrideUrlLoading";
	private static final String ON_PAGE_STARTED = "OnWebViewPageStarted";
	private static final String ON_PAGE_FINISHED = "OnWebViewPageFinished";
	private static final String ON_RECEIVED_ERROR = "OnWebViewReceivedError";
}
