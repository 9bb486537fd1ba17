/*
 * Applies the result of requestQueryInventory to the manager's existing inventory object.
 */
package com.galnenia.billing.util;

import java.util.List;

/**
 * Queryインベントリ処理完了時リスナークラス
 *
 */
class QueryInventoryListener implements InventoryCallback {
    final BillingManager manager;

    QueryInventoryListener(BillingManager manager) {
        this.manager = manager;
    }
    /**
     * Queryインベントリ処理完了時呼び出し
     * @param result レスポンス
     * @param inventory 所持アイテムのインベントリ情報
     */
    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        if (manager.helper == null) return;

        if (result.isSuccess()) {
            List<Purchase> pList = inventory.getPurchases();
            // Only purchases are replaced: the map is cleared and refilled from the new result, so
            // items missing from it disappear while sku details stay unchanged.
            manager.inventory.purchaseMap.clear();
            for (Purchase p: pList) {
                manager.inventory.addPurchase(p);
            }
            // Every owned item is re-sent as onPurchase, including items already reported.
            manager.notifyPurchases();
        } else {
            manager.sendUnityMessage("onRequestFailure", Integer.toString(result.response));
        }
    }
}
