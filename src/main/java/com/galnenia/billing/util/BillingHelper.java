/*
 * Binds to the com.android.vending in-app billing v3 service and wraps its calls: startSetup binds
 * and checks support, after which launchPurchaseFlow, queryInventoryAsync and consumeAsync use the
 * bound service. A purchase is started with startIntentSenderForResult and is finished when the
 * activity passes its result to handleActivityResult, which matches it by request code to the one
 * pending listener. Inventory and consume calls run on their own threads and hand their results
 * back through post to the main looper. dispose unbinds and sets a flag that drops results not yet
 * delivered.
 */
package com.galnenia.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリ内課金 v3 サービスとのやり取りを行うヘルパー
 * 非同期処理の結果はメインスレッドで通知され、dispose 後の結果は捨てられる
 *
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";

    // アプリ内課金 v3 のレスポンスコード
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Only these billing v3 codes are named; any other code from the service is passed to callers
     * unchanged in a BillingResult.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // サービスとのキー
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Bundle keys of the billing v3 service's requests and replies; they must match the names the
     * service uses.
     */
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Every service call passes version 3, and startSetup checks support for this same version.
     */
    private static final int API_VERSION = 3;

    Context context;
    /**
     * Null until onServiceConnected succeeds, and null again after onServiceDisconnected or
     * dispose; every entry point checks it before use.
     */
    IInAppBillingService service;
    ServiceConnection serviceConnection;
    /**
     * Set during setup; queryInventory queries subscriptions only when it is true.
     */
    boolean subscriptionsSupported = false;
    /**
     * Once true, post drops every pending result and onServiceConnected ignores a late connection.
     */
    boolean disposed = false;
    boolean debugLog = false;

    /**
     * State of the one pending purchase: launchPurchaseFlow sets it and handleActivityResult reads
     * it, so a second launch before the first result replaces the first.
     */
    int requestCode;
    String purchasingItemType;
    PurchaseCallback purchaseListener;

    /**
     * Bound to the main looper, so post runs callbacks on the main thread whatever thread finished
     * the work.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * base64PublicKey is not used: purchases are not verified here.
     */
    public BillingHelper(Context context, String base64PublicKey) {
        // Keeps the application context rather than the caller's, so the helper holds no Activity;
        // it is used for binding and for the package name in each service call.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    void log(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }

    /**
     * 課金サービスに接続し、アプリ内課金（定期）の対応を確認する
     */
    public void startSetup(final BillingSetupCallback listener) {
        // Android delivers these connection callbacks on the main thread, so setup results
        // reported from here reach the listener on that thread.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, leaving service null and the
                // listener uncalled.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                String packageName = context.getPackageName();
                try {
                    // In-app support is required; a non-OK code, such as 3 for billing
                    // unavailable, is passed to the listener as is.
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional: a non-OK code here only sets the flag
                    // false, and setup still succeeds.
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    log("Subscriptions supported: " + subscriptionsSupported);
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        // The explicit package means only com.android.vending can answer the bind; Android refuses
        // implicit intents for bindService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false nothing will connect, so the listener is called at once
        // on the caller's thread, and the connection is dropped so dispose does not unbind it.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * サービスとの接続を解除する。実行中の処理の結果は通知されない
     */
    public void dispose() {
        // The flag is set first so results already queued in the handler are dropped, even though
        // the worker threads keep running to their end.
        disposed = true;
        if (serviceConnection != null && context != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    /**
     * 購入画面を開く。結果は handleActivityResult を経て listener に届く
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            PurchaseCallback listener, String extraData) throws BillingException {
        // Throws instead of calling the listener, so callers must handle both the exception and
        // the callback.
        if (service == null) throw new BillingException("Billing service is not set up.");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            // A missing code counts as error 6 here, unlike in handleActivityResult, where it
            // counts as OK.
            int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Reported synchronously on the caller's thread, not through post.
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            log("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // Stored before the intent starts, so that handleActivityResult can match the result
            // by requestCode and knows the item type.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Any exception here, a null buy intent included, becomes a BillingException with no
            // listener call.
            throw new BillingException("Failed to launch the purchase flow: " + e);
        }
    }

    /**
     * 購入画面の結果を処理する
     * @return boolean true:購入処理の結果だった false:他のリクエスト
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no pending listener, are left to the caller;
        // the listener is cleared before it is called, so the same result cannot be delivered
        // twice.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        PurchaseCallback listener = purchaseListener;
        purchaseListener = null;

        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_ERROR, "Null data in purchase result."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra is taken as OK, which leaves resultCode to decide.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // A parse error in the purchase JSON lands in the catch below as error 6.
                Purchase purchase = new Purchase(purchasingItemType, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (Exception e) {
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
            }
        } else {
            // Example: resultCode RESULT_CANCELED with response 0 is reported as 1 (user
            // canceled), while a non-zero response such as 6 is passed on as is.
            if (response == BILLING_RESPONSE_RESULT_OK) response = BILLING_RESPONSE_RESULT_USER_CANCELED;
            listener.onPurchaseFinished(new BillingResult(response, "Purchase failed"), null);
        }
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, InventoryCallback listener) {
        // Asks for details of owned SKUs only, adding no extra SKUs to the query.
        queryInventoryAsync(querySkuDetails, null, null, listener);
    }

    /**
     * 所持アイテム（と商品詳細）を別スレッドで取得する
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final InventoryCallback listener) {
        // Each call gets a new thread because the binder calls block; nothing cancels it, and
        // dispose only drops the result in post.
        new Thread(new Runnable() {
            public void run() {
                // Starts as success and is replaced only by a BillingResultException, in which
                // case inv stays null.
                BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (BillingResultException e) {
                    result = e.getResult();
                }
                final BillingResult result_f = result;
                final Inventory inv_f = inv;
                post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(result_f, inv_f);
                    }
                });
            }
        }, "queryInventory").start();
    }

    Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws BillingResultException {
        // Read once, so a disconnect on the main thread, which nulls the field, cannot change the
        // service between the calls below.
        IInAppBillingService s = service;
        if (s == null) throw new BillingResultException(BILLING_RESPONSE_RESULT_ERROR, "Billing service is not set up.");
        try {
            Inventory inv = new Inventory();
            // Owned items come first because querySkuDetails asks about the SKUs just added to
            // inv.
            queryPurchases(s, inv, ITEM_TYPE_INAPP);
            if (querySkuDetails) querySkuDetails(s, inv, ITEM_TYPE_INAPP, moreItemSkus);
            // Uses the flag from startSetup, so subscriptions are skipped if setup never got that
            // far.
            if (subscriptionsSupported) {
                queryPurchases(s, inv, ITEM_TYPE_SUBS);
                if (querySkuDetails) querySkuDetails(s, inv, ITEM_TYPE_SUBS, moreSubsSkus);
            }
            return inv;
        } catch (RemoteException e) {
            // Remote and JSON failures both become error 6, with their cause attached.
            throw new BillingResultException(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new BillingResultException(BILLING_RESPONSE_RESULT_ERROR, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    private void queryPurchases(IInAppBillingService s, Inventory inv, String itemType)
            throws RemoteException, JSONException, BillingResultException {
        String continueToken = null;
        // Pages through owned items: each reply may carry a continuation token that is passed to
        // the next call, and a null or empty token ends the loop.
        do {
            Bundle ownedItems = s.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = ownedItems.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new BillingResultException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            for (int i = 0; i < purchaseDataList.size(); i++) {
                inv.addPurchase(new Purchase(itemType, purchaseDataList.get(i)));
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);
    }

    private void querySkuDetails(IInAppBillingService s, Inventory inv, String itemType, List<String> moreSkus)
            throws RemoteException, JSONException, BillingResultException {
        // Owned SKUs of this type plus moreSkus, without duplicates: owned [a] with moreSkus [a,
        // b] gives [a, b].
        ArrayList<String> skuList = new ArrayList<String>(inv.getSkusOfType(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        // With nothing to ask about, the service is not called and inv gets no details.
        if (skuList.isEmpty()) return;

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = s.getSkuDetails(API_VERSION, context.getPackageName(), itemType, querySkus);
        int response = skuDetails.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new BillingResultException(response, "Error refreshing inventory (querying prices of items).");
        }
        for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(json));
        }
    }

    /**
     * アイテムを別スレッドで消費する
     */
    public void consumeAsync(final Purchase purchase, final ConsumeCallback listener) {
        new Thread(new Runnable() {
            public void run() {
                BillingResult result;
                // Read once, as in queryInventory, so a concurrent disconnect cannot null it
                // partway through.
                IInAppBillingService s = service;
                try {
                    // A missing service is thrown as a RemoteException, so it ends in the same
                    // error 6 result as a failed remote call.
                    if (s == null) throw new RemoteException("Billing service is not set up.");
                    int response = s.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    // A non-OK code from the store is passed through unchanged.
                    result = new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new BillingResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while consuming.");
                }
                final BillingResult result_f = result;
                post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result_f);
                    }
                });
            }
        }, "consume").start();
    }

    /**
     * 結果をメインスレッドで通知する。dispose 後は捨てる
     */
    private void post(final Runnable callback) {
        handler.post(new Runnable() {
            public void run() {
                // disposed is checked when the callback runs on the main thread, not when it is
                // posted, so a result posted just before dispose is still dropped.
                if (!disposed) callback.run();
            }
        });
    }
}
