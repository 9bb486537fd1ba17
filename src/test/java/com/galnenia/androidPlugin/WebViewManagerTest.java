/*
 * Drives the plug-in's web-view calls through PluginMain and inspects the resulting WebViews with
 * Robolectric shadows. Views are found by walking the activity's content: each FrameLayout child
 * is taken as an overlay, and each of its children as a WebView. Tests cover id allocation and
 * reuse, per-id routing of load, layout, visibility and navigation calls, and navigation from the
 * game thread being posted to the UI thread. They also cover the page and scheme events forwarded
 * to Unity.
 */
package com.galnenia.androidPlugin;

import static com.galnenia.UnityTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galnenia.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {

	ExtendedActivity activity;
	PluginMain plugin = PluginMain.getInstance();

	@Before
	public void setUp() throws Exception {
		activity = UnityTestSupport.startGame();
	}

	/** The web views in the overlay that the plug-in added over the game's content. */
	List<WebView> webViews() {
		// Every child of an overlay is cast to WebView, so the overlay is expected to hold nothing
		// else.
		List<WebView> views = new ArrayList<WebView>();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof FrameLayout) {
				FrameLayout overlay = (FrameLayout) content.getChildAt(i);
				for (int j = 0; j < overlay.getChildCount(); j++) {
					views.add((WebView) overlay.getChildAt(j));
				}
			}
		}
		return views;
	}

	@Test
	public void createdViewLoadsTheUrlVisibleAtItsRect() {
		// Ids start at 0; the rect form maps its four numbers to left margin, top margin, width
		// and height.
		assertEquals(0, plugin.webViewCreate("https://example.com/a"));
		assertEquals(1, plugin.webViewCreate("https://example.com/b", 10, 20, 300, 200));
		WebView a = webViews().get(0), b = webViews().get(1);
		assertEquals("https://example.com/a", shadowOf(a).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.getVisibility());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) b.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
	}

	@Test
	public void callsReachTheViewOfTheirId() {
		plugin.webViewCreate("https://example.com/");
		WebView view = webViews().get(0);
		plugin.webViewLoadURL(0, "https://example.com/next");
		assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());
		plugin.webViewLoadData(0, "<p>hi</p>", "text/html", "utf-8");
		assertEquals("<p>hi</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		plugin.webViewSetRect(0, 1, 2, 3, 4);
		assertEquals(3, view.getLayoutParams().width);
		plugin.webViewSetVisibility(0, false);
		assertEquals(View.GONE, view.getVisibility());
		// Two history entries give the view pages to go back and forward to; the shadow counts
		// each call.
		shadowOf(view).pushEntryToHistory("https://example.com/1");
		shadowOf(view).pushEntryToHistory("https://example.com/2");
		plugin.webViewGoBackPage(0);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		plugin.webViewGoForwardPage(0);
		assertEquals(1, shadowOf(view).getGoForwardInvocations());
		plugin.webViewReloadPage(0);
		assertEquals(1, shadowOf(view).getReloadInvocations());
		plugin.webViewPostURL(0, "https://example.com/post", "a=1".getBytes());
		// An id with no view is ignored, so the last loaded URL stays the one id 0 loaded.
		plugin.webViewLoadURL(7, "https://example.com/none");
		assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void navigationCalledFromTheGameThreadRunsOnTheUiThread() throws Exception {
		plugin.webViewCreate("https://example.com/");
		WebView view = webViews().get(0);
		shadowOf(view).pushEntryToHistory("https://example.com/1");
		shadowOf(view).pushEntryToHistory("https://example.com/2");
		// Calls made from the game thread are not run at once: the counts stay 0 until the main
		// looper is idled.
		UnityTestSupport.runOnGameThread(() -> {
			plugin.webViewGoBackPage(0);
			plugin.webViewGoForwardPage(0);
			plugin.webViewReloadPage(0);
		});
		assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(shadowOf(view).getGoBackInvocations(),
				shadowOf(view).getGoForwardInvocations(), shadowOf(view).getReloadInvocations()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(shadowOf(view).getGoBackInvocations(),
				shadowOf(view).getGoForwardInvocations(), shadowOf(view).getReloadInvocations()));
	}

	@Test
	public void destroyFreesTheLowestId() {
		plugin.webViewCreate("https://example.com/0");
		plugin.webViewCreate("https://example.com/1");
		WebView first = webViews().get(0);
		// Destroying id 0 calls destroy on its WebView and removes it from the overlay.
		plugin.webViewDestroy(0);
		assertTrue(shadowOf(first).wasDestroyCalled());
		assertEquals(1, webViews().size());
		// The next create reuses 0, the lowest free id; the one after skips 1, still in use, and
		// gets 2.
		assertEquals(0, plugin.webViewCreate("https://example.com/again"));
		assertEquals(2, plugin.webViewCreate("https://example.com/2"));
	}

	@Test
	public void pageEventsAndRegisteredSchemesGoToUnity() {
		plugin.webViewCreate("https://example.com/");
		WebView view = webViews().get(0);
		// The plug-in's client is called directly, as WebView would on page events.
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Once "game" is registered, a game: URL is taken over and reported as {id} followed by
		// the URL. A plain https link loads normally and sends nothing.
		plugin.addSchema("game");
		client.onPageStarted(view, "https://example.com/", null);
		client.onPageFinished(view, "https://example.com/");
		client.onReceivedError(view, -2, "failed", "https://example.com/");
		assertTrue(client.shouldOverrideUrlLoading(view, "game:open?item=1"));
		assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/link"));
		// After removeSchema, the scheme is no longer taken over and sends no message.
		plugin.removeSchema("game");
		assertFalse(client.shouldOverrideUrlLoading(view, "game:close"));
		// Page started, finished and error events send only the view id.
		assertEquals(Arrays.asList("PluginController.OnWebViewPageStarted: 0", "PluginController.OnWebViewPageFinished: 0",
				"PluginController.OnWebViewReceivedError: 0", "PluginController.OnWebViewShouldOverrideUrlLoading: {0}game:open?item=1"),
				unityMessages());
	}
}
