/*
 * Runnable that starts the helper's inventory query, passing false and no sku lists, with the
 * results going to QueryInventoryListener.
 */
package com.galnenia.billing.util;

/**
 * Queryインベントリ処理の実行用
 *
 */
class QueryInventoryTask implements Runnable {
    final BillingManager manager;

    QueryInventoryTask(BillingManager manager) {
        this.manager = manager;
    }
    /**
     * 現在アイテム情報を取得
     */
    @Override
    public void run() {
        // クエリ呼び出し
        manager.helper.queryInventoryAsync(false, manager.queryInventoryListener);
    }
}
