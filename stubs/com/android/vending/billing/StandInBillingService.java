// Stand-in for the Google Play store behind the in-app billing v3 service (billing services are
// not rebuilt here). It answers unpaid: nothing is owned and every purchase ends user-cancelled,
// unless a test's own call adds a product, owns an item or pays for a SKU.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StandInBillingService extends IInAppBillingService.Stub {

	private static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, String> productTypes = new HashMap<String, String>();
	private final Map<String, JSONObject> products = new HashMap<String, JSONObject>();
	/** Owned purchases by token. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private final Set<String> paid = new HashSet<String>();
	private JSONObject pending;
	private int nextOrder = 1;

	public StandInBillingService(Context context) {
		this.context = context;
	}

	/** Test call: puts a product in the store's catalogue. */
	public void addProduct(String sku, String type, String price) throws JSONException {
		productTypes.put(sku, type);
		products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price));
	}

	/** Test call: the next purchase of this SKU is paid. */
	public void pay(String sku) {
		paid.add(sku);
	}

	/** Test call: the user owns this catalogue item already. */
	public void own(String sku) throws JSONException {
		owned.put(sku + ".token", purchaseData(sku, ""));
	}

	public boolean owns(String sku) {
		return owned.containsKey(sku + ".token");
	}

	/**
	 * What the store's purchase screen returns for the last buy intent: the purchase data when the
	 * SKU was paid for, else the user-cancelled code.
	 */
	public Intent finishPurchase() throws JSONException {
		Intent data = new Intent();
		if (pending != null && paid.remove(pending.getString("productId"))) {
			owned.put(pending.getString("purchaseToken"), pending);
			data.putExtra("RESPONSE_CODE", OK);
			// No INAPP_DATA_SIGNATURE extra is set, unlike Play, which signs each purchase.
			data.putExtra("INAPP_PURCHASE_DATA", pending.toString());
		} else {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
		}
		pending = null;
		return data;
	}

	private JSONObject purchaseData(String sku, String payload) throws JSONException {
		return new JSONObject().put("orderId", "order." + nextOrder++).put("packageName", context.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", payload).put("purchaseToken", sku + ".token");
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (products.containsKey(sku) && type.equals(productTypes.get(sku))) {
				details.add(products.get(sku).toString());
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		if (!type.equals(productTypes.get(sku))) {
			bundle.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
			return bundle;
		}
		if (owns(sku)) {
			bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return bundle;
		}
		try {
			pending = purchaseData(sku, developerPayload);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		for (JSONObject p : owned.values()) {
			if (type.equals(productTypes.get(p.optString("productId")))) {
				data.add(p.toString());
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		// Only the data list is returned; Play's v3 answer also carries item and signature lists.
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Any owned token is removed, subscriptions included; Play refuses to consume
		// subscriptions.
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}
}
