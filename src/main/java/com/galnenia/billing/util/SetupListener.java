/*
 * Holds the sku arrays given to init until helper setup completes, then starts the first inventory
 * query, whose result goes to InitResultListener.
 */
package com.galnenia.billing.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 初期設定時のリスナークラス
 *
 */
class SetupListener implements BillingSetupCallback {
    final BillingManager manager;
    final String[] skus;
    final String[] subSkus;

    /**
     * 初期化
     * @param skus アプリ内課金の商品一覧
     * @param subSkus アプリ内課金（定期）の商品一覧
     */
    SetupListener(BillingManager manager, String[] skus, String[] subSkus) {
        this.manager = manager;
        this.skus = skus;
        this.subSkus = subSkus;
    }

    /**
     * 初期設定完了後、インベントリの取得を開始する
     *
     * @param result レスポンス
     */
    @Override
    public void onSetupFinished(BillingResult result) {
        // A failed setup, or a manager disposed during setup, stops here without sending any
        // message to Unity, so onInitFailure reports only a failed inventory query.
        if (manager.helper == null || result.isFailure()) return;

        List<String> inappSkus = null;
        // A null or empty array becomes a null list; for example, skus {"a","b"} gives [a, b]
        // while subSkus {} gives null.
        if (skus != null && skus.length > 0) {
            inappSkus = new ArrayList<String>(skus.length);
            for (String item: skus) {
                inappSkus.add(item);
                manager.log("inapp item :" + item);
            }
        }

        List<String> subscriptionSkus = null;
        if (subSkus != null && subSkus.length > 0) {
            subscriptionSkus = new ArrayList<String>(subSkus.length);
            for (String item: subSkus) {
                subscriptionSkus.add(item);
                manager.log("subs item :" + item);
            }
        }

        manager.helper.queryInventoryAsync(true, inappSkus, subscriptionSkus, manager.initListener);
    }
}
