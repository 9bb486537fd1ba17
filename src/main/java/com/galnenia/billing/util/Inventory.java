package com.galnenia.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 残高管理クラス
 * 残高はマップで管理される
 *
 */
public class Inventory {
    /**
     * Both maps are keyed by SKU, so adding a second entry for the same SKU replaces the first.
     * There is at most one purchase and one detail record per SKU.
     */
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap     = new HashMap<String, Purchase>();

    Inventory() {
        ;
    }

    /**
     * 商品詳細の取得
     * @param sku 商品コード
     * @return SkuDetails 商品詳細
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /**
     * 商品コード（アイテムID）の取得
     * @return List<String>
     */
    List<String> getPurchaseSkus() {
        // This is a copy, so callers may change the list without touching the map. The order
        // follows the HashMap and is not fixed.
        return new ArrayList<String>(purchaseMap.keySet());
    }

    /**
     * 所持アイテムの登録
     * @param p 所持アイテムの情報
     */
    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    /**
     * 商品詳細の登録
     * @param d 商品詳細情報
     */
    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    /**
     * 所持アイテムの取得
     * @param sku 商品コード
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /**
     * 所持アイテム一覧の取得
     * @return List<Purchase>
     */
    public List<Purchase> getPurchases() {
        // This is a copy of the values, in no fixed order.
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    /**
     * 所持アイテムの有無
     * @param sku 商品コード
     * @return boolean true:所持 false:未所持
     */
    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /**
     * 商品詳細の有無
     * @param sku 商品コード
     * @return boolean true:詳細あり false:詳細なし
     */
    public boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    /**
     * 所持アイテムの削除
     * @param sku 商品コード
     */
    void removePurchase(String sku) {
        // Removing a SKU that is not held does nothing.
        if(purchaseMap.containsKey(sku)) {
            purchaseMap.remove(sku);
        }
    }

    /**
     * 商品一覧の取得
     * @param itemType 商品の種別("inapp" or "subs")
     * @return List<String>
     */
    List<String> getSkusOfType(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            // Only purchases whose type equals itemType exactly are returned. With no match the
            // list is empty.
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }
}
