/*
 * Receives consumeAsync's result on the main looper, along with the purchase it was given.
 */
package com.galnenia.billing.util;

/**
 * 消費処理完了時のコールバック
 *
 */
public interface ConsumeCallback {
    void onConsumeFinished(Purchase purchase, BillingResult result);
}
