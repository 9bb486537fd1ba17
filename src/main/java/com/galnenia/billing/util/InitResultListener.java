/*
 * Handles the inventory query started after setup, storing its result in the manager and telling
 * Unity.
 */
package com.galnenia.billing.util;

/**
 * 初期化完了時のリスナークラス
 *
 */
class InitResultListener implements InventoryCallback {
    final BillingManager manager;

    InitResultListener(BillingManager manager) {
        this.manager = manager;
    }

    /**
     * 初期化完了後Unity側への呼び出し
     *
     * @param result    レスポンス
     * @param inventory アプリの残高情報
     */
    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        // A manager disposed while the query ran has a null helper, so the result is dropped.
        if (manager.helper == null) return;

        if (result.isSuccess()) {
            manager.inventory = inventory;
            manager.sendUnityMessage("onInit", ""); // Unity側に送信
            // onInit is sent first, so Unity sees initialization before any onPurchase.
            manager.notifyPurchases();
        } else {
            manager.sendUnityMessage("onInitFailure", Integer.toString(result.response));
        }
    }
}
