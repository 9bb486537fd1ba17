/*
 * Receives startSetup's outcome: binding refused, billing unsupported, or success.
 */
package com.galnenia.billing.util;

/**
 * 初期設定完了時のコールバック
 *
 */
public interface BillingSetupCallback {
    void onSetupFinished(BillingResult result);
}
