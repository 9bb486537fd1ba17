/*
 * Drives BillingManager under Robolectric against StandInBillingService, which is bound to the
 * billing BIND intent, and checks both the manager's getters and what it sends to Unity, logged as
 * lines such as "Billing.onPurchase: gem". setUp lists gem as an in-app item and vip as a
 * subscription, binds the store and registers a listener that forwards activity results to the
 * manager. Results arrive asynchronously, so a test either polls for an expected message or runs
 * settle when no message should come. A purchase ends through finishPurchase, which plays the
 * store's answer back through the activity.
 */
package com.galnenia.billing.util;

import static com.galnenia.UnityTestSupport.idleUntil;
import static com.galnenia.UnityTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.galnenia.UnityTestSupport;
import com.galnenia.androidPlugin.ExtendedSharedActivity;
import com.galnenia.androidPlugin.GalneniaActivityListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

	Activity activity;
	StandInBillingService store;
	/**
	 * The name given here is the object part of every message the manager sends, so the
	 * UnityPlayer stub logs lines such as "Billing.onInit: ".
	 */
	BillingManager billing = new BillingManager("Billing");
	/**
	 * Registered in setUp and removed in tearDown, so a later test's activity results do not reach
	 * this test's manager.
	 */
	GalneniaActivityListener forward = new GalneniaActivityListener() {
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			billing.onActivityResult(requestCode, resultCode, data);
		}
	};

	@Before
	public void setUp() throws Exception {
		activity = UnityTestSupport.startGame();
		store = new StandInBillingService(activity);
		store.addProduct("gem", "inapp", "¥120");
		store.addProduct("vip", "subs", "¥500");
		// Robolectric connects any bindService call with this intent to the store, and the store's
		// Stub constructor attaches it as the local interface, so asInterface on the bound binder
		// returns the store object.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "Store"), store);
		ExtendedSharedActivity.addActivityListener(forward);
	}

	@After
	public void tearDown() {
		ExtendedSharedActivity.removeActivityListener(forward);
	}

	void initAndWait() throws Exception {
		billing.init(new String[] { "gem" }, new String[] { "vip" });
		waitForMessage("Billing.onInit: ");
	}

	void waitForMessage(final String message) throws Exception {
		idleUntil(() -> unityMessages().contains(message));
	}

	/** Plays the store's purchase screen and hands its result back to the activity. */
	void finishPurchase() throws Exception {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent data = store.finishPurchase();
		// The store puts 0 in RESPONSE_CODE only for a paid SKU and 1 otherwise, and a missing
		// extra also reads as 1, so anything but a paid purchase comes back as RESULT_CANCELED.
		int resultCode = data.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		// Reusing the recorded request code hands the manager the code it started the purchase
		// with, such as 4242 after setRequestCode.
		shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
	}

	/**
	 * Where no message is expected there is nothing to wait for, so this runs the main looper
	 * twenty times with 10 ms pauses, about 200 ms, before the test asserts.
	 */
	void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void initSendsOnInitThenEachOwnedItem() throws Exception {
		store.own("gem");
		initAndWait();
		waitForMessage("Billing.onPurchase: gem");
		assertEquals(Arrays.asList("Billing.onInit: ", "Billing.onPurchase: gem"), unityMessages());
	}

	@Test
	public void failedSetupSendsNothing() throws Exception {
		// With the BIND action unbindable the service connection fails, and the manager sends no
		// message at all, not even a failure.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		billing.init(new String[] { "gem" }, null);
		settle();
		assertEquals(Arrays.asList(), unityMessages());
		billing.dispose();
	}

	@Test
	public void refreshBeforeInitFailsThenReportsNewlyOwnedItems() throws Exception {
		billing.refresh(new String[] { "gem" }, null);
		// Checked right after the call without waiting, so the not-initialized failure is sent
		// before refresh returns.
		assertEquals(Arrays.asList("Billing.onRefreshFailure: Not Initialized"), unityMessages());

		initAndWait();
		store.own("gem");
		// Clearing the log drops the init messages, so the list compared below holds only the
		// lines this refresh sends.
		ShadowLog.clear();
		billing.refresh(new String[] { "gem" }, null);
		waitForMessage("Billing.onPurchase: gem");
		assertEquals(Arrays.asList("Billing.onRefresh: ", "Billing.onPurchase: gem"), unityMessages());
	}

	@Test
	public void requestQueryInventoryReportsOwnedItemsOnlyAfterInit() throws Exception {
		store.own("gem");
		billing.requestQueryInventory();
		settle();
		assertEquals(Arrays.asList(), unityMessages());

		initAndWait();
		ShadowLog.clear();
		billing.requestQueryInventory();
		waitForMessage("Billing.onPurchase: gem");
	}

	@Test
	public void paidPurchaseIsReportedAndOwned() throws Exception {
		assertFalse(billing.purchase("gem", "inapp", null));
		initAndWait();
		store.pay("gem");
		billing.setRequestCode(4242);
		assertTrue(billing.purchase("gem", "inapp", "payload"));
		assertEquals(4242, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		finishPurchase();
		waitForMessage("Billing.onPurchase: gem");
		assertEquals("gem", billing.getPurchase("gem").getSku());
		assertEquals("payload", billing.getPurchase("gem").getDeveloperPayload());
		assertTrue(store.owns("gem"));
	}

	@Test
	public void unpaidPurchaseFailsUserCancelled() throws Exception {
		initAndWait();
		assertTrue(billing.purchase("gem", "inapp", null));
		finishPurchase();
		waitForMessage("Billing.onPurchaseFailure: 1");
		// For an item that is not owned, getPurchase still returns an object, with an empty SKU,
		// rather than null.
		assertEquals("", billing.getPurchase("gem").getSku());
		assertFalse(store.owns("gem"));
	}

	@Test
	public void subscriptionPurchaseStartsWhenTheStoreSupportsSubscriptions() throws Exception {
		initAndWait();
		assertTrue(billing.purchase("vip", "subs", null));
		// Without setRequestCode the purchase screen is started with request code 100001.
		assertEquals(100001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
	}

	@Test
	public void consumeRemovesTheItemAndASecondConsumeFails() throws Exception {
		store.own("gem");
		initAndWait();
		Purchase gem = billing.getPurchase("gem");
		billing.consume(gem);
		waitForMessage("Billing.onConsume: gem");
		assertFalse(store.owns("gem"));
		assertEquals("", billing.getPurchase("gem").getSku());

		billing.consume(gem);
		// The first consume removed the token from the store, so consumePurchase answers 8, which
		// the manager passes on as the failure code.
		waitForMessage("Billing.onConsumeFailure: 8");
	}

	@Test
	public void consumeOfASubscriptionSendsNothing() throws Exception {
		store.own("vip");
		initAndWait();
		waitForMessage("Billing.onPurchase: vip");
		ShadowLog.clear();
		billing.consume(billing.getPurchase("vip"));
		settle();
		assertEquals(Arrays.asList(), unityMessages());
		assertTrue(store.owns("vip"));
	}

	@Test
	public void skuDetailsComeFromTheStoreAndAreNeverNull() throws Exception {
		assertEquals("", billing.getSkuDetails("gem").getSku());
		initAndWait();
		assertEquals("¥120", billing.getSkuDetails("gem").getPrice());
		assertEquals("¥500", billing.getSkuDetails("vip").getPrice());
		assertEquals("", billing.getSkuDetails("unknown").getPrice());
	}

	@Test
	public void disposeBeforeTheResultDropsIt() throws Exception {
		store.own("gem");
		billing.init(new String[] { "gem" }, null);
		// Disposing before the main looper runs drops the init result: neither onInit nor the
		// owned gem is reported or kept.
		billing.dispose();
		settle();
		assertEquals(Arrays.asList(), unityMessages());
		assertEquals("", billing.getPurchase("gem").getSku());
	}

	@Test
	public void debugLoggingFlagTurnsTheLogOn() throws Exception {
		billing.setDebugLoggingFlag(true);
		store.own("gem");
		initAndWait();
		assertTrue(ShadowLog.getLogsForTag("BillingManager").size() > 0);
	}
}
