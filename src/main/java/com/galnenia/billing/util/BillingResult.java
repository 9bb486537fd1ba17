/*
 * Pairs a response code with a message for the callbacks; isFailure is the negation of isSuccess,
 * so any non-zero code, user cancel (1) included, counts as a failure.
 */
package com.galnenia.billing.util;

/**
 * 課金処理の結果（レスポンスコードとメッセージ）
 *
 */
public class BillingResult {
    /**
     * In-app billing v3 response code; 0 (BILLING_RESPONSE_RESULT_OK) is success.
     */
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() { return message; }
    public boolean isSuccess() { return response == BillingHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
}
