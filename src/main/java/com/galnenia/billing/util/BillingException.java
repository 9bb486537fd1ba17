/*
 * Checked exception that carries an optional message and holds no state beyond what Exception
 * itself keeps.
 */
package com.galnenia.billing.util;

/**
 * BillingHelper例外クラス
 *
 */
public class BillingException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * 初期化
     */
    public BillingException() { super(); }
    /**
     * 初期化
     * @param message 例外メッセージ
     */
    public BillingException(String message) { super(message); }
};
