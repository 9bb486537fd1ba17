/*
 * Receives the purchase outcome from the helper and reports it to Unity.
 */
package com.galnenia.billing.util;

/**
 * アイテム購入処理完了時リスナークラス
 *
 */
class PurchaseListener implements PurchaseCallback {
    final BillingManager manager;

    PurchaseListener(BillingManager manager) {
        this.manager = manager;
    }
    /**
     * 購入処理完了時の呼び出し
     * @param result 購入処理に関するレスポンス
     * @param purchase 購入したアイテムの情報
     */
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        // On success the item joins the cached inventory before onPurchase is sent, so getPurchase
        // finds it at once; on failure the response code is sent as decimal text.
        if (result.isSuccess()) {
            manager.inventory.addPurchase(purchase);
            manager.sendUnityMessage("onPurchase", purchase.getSku());
        } else {
            manager.sendUnityMessage("onPurchaseFailure", Integer.toString(result.response));
        }
    }
}
