package com.galnenia.billing.util;

/**
 * 購入処理完了時のコールバック（失敗時 purchase は null）
 *
 */
public interface PurchaseCallback {
    /**
     * Called from launchPurchaseFlow when the store refuses, otherwise once from
     * handleActivityResult.
     */
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
