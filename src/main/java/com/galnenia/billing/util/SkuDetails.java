package com.galnenia.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品詳細（ストアの DETAILS_LIST の1件から作られる）
 *
 */
public class SkuDetails {
    String itemType = "";
    String sku = "";
    String price = "";
    String title = "";
    String description = "";

    /**
     * 空の詳細（詳細がない場合）
     */
    public SkuDetails() {
        ;
    }

    SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.itemType = itemType;
        this.sku = o.optString("productId");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
}
