/*
 * Bridges a Unity game to the billing helper: Unity calls its public methods, and listener objects
 * bound to this manager turn each asynchronous helper result into a UnitySendMessage to the
 * configured GameObject. Setup runs through SetupListener into an inventory query, and
 * InitResultListener stores that query's result in the inventory field and then announces it. The
 * helper and inventory fields are shared with the listeners and tasks in this package. consume,
 * purchase, refresh, requestQueryInventory and onActivityResult do nothing, return false or report
 * failure while helper is null, so init must come first.
 */
package com.galnenia.billing.util;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 課金処理の主クラス
 *
 */
public class BillingManager {
    private static final String TAG            = "BillingManager";

    // UnityMessage
    private static final String INIT_EVENT          = "onInit";          /**< Initialize 成功メッセージ */
    private static final String REFRESH_EVENT       = "onRefresh";       /**< Refresh 成功メッセージ */
    private static final String PURCHASE_EVENT      = "onPurchase";      /**< 購入成功メッセージ */
    private static final String CONSUME_EVENT       = "onConsume";       /**< 消費成功メッセージ */
    private static final String INIT_FAILURE_EVENT  = "onInitFailure";   /**< Initialize 失敗メッセージ */
    private static final String REFRESH_FAILURE_EVENT  = "onRefreshFailure"; /**< Refresh 失敗メッセージ */
    private static final String REQUEST_FAILURE_EVENT  = "onRequestFailure"; /**< QueryInventory 失敗メッセージ */
    private static final String PURCHASE_FAILURE_EVENT = "onPurchaseFailure"; /**< 購入失敗メッセージ */
    private static final String CONSUME_FAILURE_EVENT  = "onConsumeFailure"; /**< 消費失敗メッセージ */

    /**
     * Null until init and again after dispose; the listeners and tasks in this package read it
     * directly.
     */
    BillingHelper helper;        /**< Helperインスタンス */
    /**
     * The init and refresh listeners replace it with a query result, and the query, purchase and
     * consume listeners change its purchase map in place.
     */
    Inventory inventory;         /**< 残高管理の情報 */
    private boolean debugLogEnabled  = false;  /**< デバッグ出力有効化 */
    private String unityObjectName   = "";     /**< GameObject名 */
    private int requestCode          = 100001; /**< リクエストコード */

    /**
     * Listeners （引渡し用）
     */
    InventoryCallback initListener = new InitResultListener(this);
    private InventoryCallback refreshListener = new RefreshResultListener(this);
    InventoryCallback queryInventoryListener = new QueryInventoryListener(this);
    private PurchaseCallback purchaseListener = new PurchaseListener(this);
    ConsumeCallback consumeListener = new ConsumeListener(this);

    /**
     * 初期化
     *
     * @param gameObjectName GameObject名(Unity側)
     */
    public BillingManager(String gameObjectName) {
        unityObjectName = gameObjectName;
    }

    /**
     * 残高を通知する
     */
    final void notifyPurchases() {
        // Does nothing before an inventory exists; otherwise sends one onPurchase per owned item
        // in no fixed order, because getPurchases copies the values of a HashMap.
        if(inventory != null) {
            List<Purchase> items = inventory.getPurchases();
            for(Purchase p: items) {
                log("inapp item :" + p.getSku());
                sendUnityMessage(PURCHASE_EVENT, p.getSku()); // Unityに送信
            }
        }
    }

    /**
     * デバッグメッセージログの出力
     *
     * @param message ログ出力文字列
     */
    final void log(String message) {
        if (debugLogEnabled) Log.d(TAG, message);
    }

    /**
     * UnitySendMessage 処理を行う
     * @param method メッセージ名
     * @param arg 引数
     */
    final void sendUnityMessage(String method, String arg) {
        if(method != null && arg != null) {
            UnityPlayer.UnitySendMessage(unityObjectName, method, arg);
        }
    }

    /**
     * アイテムの消費
     * @param purchase 所持アイテムの情報
     */
    public void consume(Purchase purchase) {
        if (helper != null && purchase != null) {
            // Only inapp items are consumed; a subs purchase returns without sending onConsume or
            // onConsumeFailure.
            if (!purchase.getItemType().equals("inapp")) {
                return; // consume は iab only
            }

            // Consumption starts on the UI thread through ConsumeTask, and ConsumeListener
            // receives the outcome.
            UnityPlayer.currentActivity.runOnUiThread(new ConsumeTask(this, purchase));
        }
    }

    /**
     * BillingHelper の破棄
     */
    public void dispose() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
        // After this, the public calls act as they did before init, and any inventory listener
        // still in flight sees a null helper and sends nothing.
        inventory = null;
        unityObjectName = null;
    }

    /**
     * 所持アイテムの取得
     * @param sku 商品コード
     */
    public Purchase getPurchase(String sku) {
        // A missing sku, or no inventory yet, yields a new no-argument Purchase rather than null;
        // getSkuDetails below does the same with SkuDetails.
        if (inventory != null && inventory.hasPurchase(sku)) {
            return inventory.getPurchase(sku);
        } else {
            return new Purchase();
        }
    }

    /**
     * 商品詳細の取得
     * @param sku 商品コード
     */
    public SkuDetails getSkuDetails(String sku) {
        if (inventory != null && inventory.hasSkuDetails(sku)) {
            return inventory.getSkuDetails(sku);
        } else {
            return new SkuDetails();
        }
    }

    /**
     * 初期化
     * @param inapps アプリ内課金の商品一覧
     * @param subscriptions アプリ内課金（定期）の商品一覧
     */
    public void init(String[] inapps, String[] subscriptions) {
        // Each call builds a new helper, and the sku arrays wait in SetupListener until setup has
        // finished.
        helper = new BillingHelper(UnityPlayer.currentActivity, null);
        helper.enableDebugLogging(debugLogEnabled);
        helper.startSetup(new SetupListener(this, inapps, subscriptions));
    }

    /**
     * アクティビティ結果
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param data 付加データ
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper != null) {
            return helper.handleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }

    /**
     * 購入
     * アプリ内課金の場合は itemType="inapp" .
     * 定期課金の場合は itemType="subs" .
     * @param sku 商品コード
     * @param itemType 商品の種別
     * @param payload 付加情報（null の場合は空文字）
     * @return boolean true:購入処理開始  false:購入処理開始不可
     */
    public boolean purchase(String sku, String itemType, String payload) {
        boolean result = false;

        // Example: itemType "subs" when subscriptionsSupported() is false returns false without
        // launching; a null itemType skips this check because equals is called on the literal.
        if (helper == null || ("subs".equals(itemType) && !helper.subscriptionsSupported())) return result;

        try {
            // Any exception thrown while launching becomes false; true only means the flow
            // started, and PurchaseListener receives the outcome.
            helper.launchPurchaseFlow(
                    UnityPlayer.currentActivity,
                    sku,
                    itemType,
                    requestCode,
                    purchaseListener,
                    payload == null ? "" : payload);
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * データ更新
     * @param inapps アプリ内課金の商品一覧
     * @param subscriptions アプリ内課金（定期）の商品一覧
     */
    public void refresh(String[] inapps, String[] subscriptions) {
        if(helper == null) {
            sendUnityMessage(REFRESH_FAILURE_EVENT, "Not Initialized");
        } else {
            List<String> inappSkus = null;
            // A null or empty array leaves its list null rather than empty; for example, inapps {}
            // with subscriptions {"s1"} passes null and [s1].
            if (inapps != null && inapps.length > 0) {
                inappSkus = new ArrayList<String>(inapps.length);
                for (String item: inapps) {
                    inappSkus.add(item);
                    log("inapp item :" + item);
                }
            }

            List<String> subscriptionSkus = null;
            if (subscriptions != null && subscriptions.length > 0) {
                subscriptionSkus = new ArrayList<String>(subscriptions.length);
                for (String item: subscriptions) {
                    subscriptionSkus.add(item);
                    log("subs item :" + item);
                }
            }

            helper.queryInventoryAsync(true, inappSkus, subscriptionSkus, refreshListener);
        }
    }

    /**
     * インベントリーの取得
     * 処理に関しては Helper 準拠
     */
    public void requestQueryInventory() {
        if (helper != null) {
            // The query runs on the UI thread, and QueryInventoryListener rebuilds only the
            // purchase map of the current inventory while keeping the sku details from init or
            // refresh.
            UnityPlayer.currentActivity.runOnUiThread(new QueryInventoryTask(this));
        }
    }

    /**
     * デバッグログ出力の設定
     * true デバッグ出力あり , false デバッグ出力なし
     * @param enabled デバッグ出力フラグ
     */
    public void setDebugLoggingFlag(boolean enabled) {
        debugLogEnabled = enabled;
        if (helper != null) {
            helper.enableDebugLogging(enabled);
        }
    }

    /**
     * 購入時のリクエストコード設定
     *
     * @param code リクエストコード
     */
    public void setRequestCode(int code) {
        requestCode = code;
    }
}
