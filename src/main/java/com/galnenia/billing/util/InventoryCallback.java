package com.galnenia.billing.util;

/**
 * インベントリ取得完了時のコールバック（失敗時 inventory は null）
 *
 */
public interface InventoryCallback {
    /**
     * Runs on the main thread and is never called after dispose.
     */
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
