/*
 * Receives the helper's consume outcome for BillingManager and reports it to Unity.
 */
package com.galnenia.billing.util;

/**
 * 消費処理完了時のリスナークラス（Helper側へ引渡し用）
 *
 */
class ConsumeListener implements ConsumeCallback {
    final BillingManager manager;

    ConsumeListener(BillingManager manager) {
        this.manager = manager;
    }

    /**
     * 消費処理完了時の呼び出し
     *
     * @param purchase 購入したアイテムの情報
     * @param result レスポンス
     */
    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        // On success the sku is removed from the cached purchases, so a later getPurchase for it
        // returns an empty Purchase; on failure the response code is sent as decimal text.
        if (result.isSuccess()) {
            manager.inventory.removePurchase(purchase.getSku());
            manager.sendUnityMessage("onConsume", purchase.getSku());
        } else {
            manager.sendUnityMessage("onConsumeFailure", Integer.toString(result.response));
        }
    }
}
