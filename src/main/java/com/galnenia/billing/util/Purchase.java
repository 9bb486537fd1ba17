/*
 * Holds the fields of one purchase read from the store's JSON; keys missing from the JSON leave
 * empty strings rather than null, because optString returns "" for absent keys. Malformed JSON
 * throws JSONException, which the shown callers turn into an error 6 result.
 */
package com.galnenia.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所持アイテムの情報（ストアの INAPP_PURCHASE_DATA から作られる）
 *
 */
public class Purchase {
    String itemType = "";
    String sku = "";
    String developerPayload = "";
    String token = "";

    /**
     * 空の情報（所持していない場合）
     */
    public Purchase() {
        ;
    }

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.sku = o.optString("productId");
        this.developerPayload = o.optString("developerPayload");
        this.token = o.optString("purchaseToken");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getToken() { return token; }
}
