/*
 * Checks AndroidWebView under Robolectric: the WebView it creates is attached to the WebViewLayout
 * overlay, takes the load, layout, navigation and visibility calls, is torn down by destroy, and
 * reports page events to the Unity object named at create. setUp builds a new overlay through its
 * declared no-argument constructor, stores it in the static instance field and calls init, so the
 * overlay's layout belongs to this test's activity. Navigation called from the game thread is
 * shown to wait for the main looper.
 */
package com.galnenia.webView;

import static com.galnenia.UnityTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galnenia.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebViewTest {

	Activity activity;
	AndroidWebView web = new AndroidWebView();

	@Before
	public void setUp() throws Exception {
		activity = UnityTestSupport.startGame();
		// The overlay lives as long as the process; each test's activity gets its own.
		Constructor<WebViewLayout> constructor = WebViewLayout.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		UnityTestSupport.setStatic(WebViewLayout.class, "instance", constructor.newInstance());
		WebViewLayout.getInstance().init();
	}

	@Test
	public void createdViewSitsInTheOverlayAndTakesTheCalls() {
		web.create("Browser");
		WebView view = web.webView;
		assertSame(WebViewLayout.getInstance().layout, view.getParent());
		assertSame(activity, WebViewLayout.getInstance().layout.getContext());
		// A new view starts hidden, as GONE, until setVisibility(true).
		assertEquals(View.GONE, view.getVisibility());

		web.setVisibility(true);
		assertEquals(View.VISIBLE, view.getVisibility());
		web.loadURL("https://example.com/");
		assertEquals("https://example.com/", shadowOf(view).getLastLoadedUrl());
		web.loadData("<p>hi</p>", "text/html", "utf-8");
		assertEquals("<p>hi</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		web.postURL("https://example.com/post", "a=1".getBytes());
		web.setRect(5, 6, 70, 80);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		// setRect(5, 6, 70, 80) becomes left margin 5, top margin 6, width 70 and height 80 of the
		// view's FrameLayout parameters.
		assertEquals(Arrays.asList(5, 6, 70, 80), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		// Two history entries give the view a page to go back from and one to go forward to again;
		// the shadow counts each navigation call once.
		shadowOf(view).pushEntryToHistory("https://example.com/1");
		shadowOf(view).pushEntryToHistory("https://example.com/2");
		web.goBackPage();
		web.goForwardPage();
		web.reloadPage();
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(shadowOf(view).getGoBackInvocations(),
				shadowOf(view).getGoForwardInvocations(), shadowOf(view).getReloadInvocations()));
		web.setVisibility(false);
		assertEquals(View.GONE, view.getVisibility());

		web.destroy();
		// destroy clears the field, detaches the view from the overlay and destroys it.
		assertNull(web.webView);
		assertNull(view.getParent());
		assertTrue(shadowOf(view).wasDestroyCalled());
	}

	@Test
	public void navigationCalledFromTheGameThreadRunsOnTheUiThread() throws Exception {
		web.create("Browser");
		WebView view = web.webView;
		shadowOf(view).pushEntryToHistory("https://example.com/1");
		shadowOf(view).pushEntryToHistory("https://example.com/2");
		UnityTestSupport.runOnGameThread(() -> {
			web.goBackPage();
			web.goForwardPage();
			web.reloadPage();
		});
		// Right after the game-thread calls none of them has reached the view; they wait on the
		// main looper until it is idled below.
		assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(shadowOf(view).getGoBackInvocations(),
				shadowOf(view).getGoForwardInvocations(), shadowOf(view).getReloadInvocations()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(shadowOf(view).getGoBackInvocations(),
				shadowOf(view).getGoForwardInvocations(), shadowOf(view).getReloadInvocations()));
	}

	@Test
	public void pageEventsAndSchemesGoToTheNamedObject() {
		web.create("Browser");
		WebView view = web.webView;
		WebViewClient client = shadowOf(view).getWebViewClient();
		web.addSchema("game");
		client.onPageStarted(view, "https://example.com/", null);
		client.onPageFinished(view, "https://example.com/");
		client.onReceivedError(view, -2, "failed", "https://example.com/");
		assertTrue(client.shouldOverrideUrlLoading(view, "game:buy?id=3"));
		// The scheme must be followed by a colon: "game" catches "game:buy?id=3" but not
		// "gamer:buy".
		assertFalse(client.shouldOverrideUrlLoading(view, "gamer:buy"));
		web.removeSchema("game");
		assertFalse(client.shouldOverrideUrlLoading(view, "game:buy?id=4"));
		// Only the overridden URL is carried in its message; the three page events send an empty
		// message, and URLs that are not overridden send nothing.
		assertEquals(Arrays.asList("Browser.OnPageStarted: ", "Browser.OnPageFinished: ", "Browser.OnReceivedError: ",
				"Browser.OnShouldOverrideLoading: game:buy?id=3"), unityMessages());
	}
}
