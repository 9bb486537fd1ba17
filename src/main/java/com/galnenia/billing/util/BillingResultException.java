/*
 * Checked exception wrapping a BillingResult: every constructor ends in the last one, which takes
 * the exception message from the result and keeps the result for getResult.
 */
package com.galnenia.billing.util;

/**
 * 処理失敗時にthrowされる例外クラス
 *
 */
public class BillingResultException extends Exception {
    BillingResult result;

    public BillingResultException(int response, String message) {
        this(new BillingResult(response, message));
    }
    public BillingResultException(int r, String m, Exception cause) {
        this(new BillingResult(r, m), cause);
    }

    public BillingResultException(BillingResult r) {
        this(r, null);
    }
    public BillingResultException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public BillingResult getResult() { return result; }
}
