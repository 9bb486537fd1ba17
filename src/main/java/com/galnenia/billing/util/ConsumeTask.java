/*
 * Runnable posted to the UI thread by consume; it starts the helper's asynchronous consume with
 * the manager's shared consume listener.
 */
package com.galnenia.billing.util;

/**
 * アイテムの消費処理実行用
 *
 */
class ConsumeTask implements Runnable {
    final BillingManager manager;
    final Purchase purchase;

    ConsumeTask(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }
    /**
     * 消費処理の呼び出し
     */
    @Override
    public void run() {
        manager.helper.consumeAsync(purchase, manager.consumeListener);
    }
}
