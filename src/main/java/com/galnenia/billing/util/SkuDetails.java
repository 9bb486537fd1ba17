/*
 * Holds a product's SKU and price text from one store details entry; absent keys give empty
 * strings, and malformed JSON throws JSONException out of querySkuDetails.
 */
package com.galnenia.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品詳細（ストアの DETAILS_LIST の1件から作られる）
 *
 */
public class SkuDetails {
    String sku = "";
    String price = "";

    /**
     * 空の詳細（詳細がない場合）
     */
    public SkuDetails() {
        ;
    }

    SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.sku = o.optString("productId");
        this.price = o.optString("price");
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
}
