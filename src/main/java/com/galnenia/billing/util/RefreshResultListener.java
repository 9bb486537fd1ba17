/*
 * Handles the result of refresh, replacing the manager's whole inventory on success.
 */
package com.galnenia.billing.util;

/**
 * データ更新完了時のリスナークラス
 *
 */
class RefreshResultListener implements InventoryCallback {
    final BillingManager manager;

    RefreshResultListener(BillingManager manager) {
        this.manager = manager;
    }

    /**
     * データ更新完了後Unity側への呼び出し
     *
     * @param result    レスポンス
     * @param inventory アプリの残高情報
     */
    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        // A result that arrives after dispose, when helper is null, is ignored.
        if (manager.helper == null) return;

        if (result.isSuccess()) {
            manager.inventory = inventory;
            // onRefresh goes out before the owned items are re-sent as onPurchase.
            manager.sendUnityMessage("onRefresh", ""); // Unity側に送信
            manager.notifyPurchases();
        } else {
            manager.sendUnityMessage("onRefreshFailure", Integer.toString(result.response));
        }
    }
}
