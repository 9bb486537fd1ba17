package com.galnenia.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所持アイテムの情報（ストアの INAPP_PURCHASE_DATA から作られる）
 *
 */
public class Purchase {
    String itemType = "";
    String orderId = "";
    String sku = "";
    long purchaseTime;
    String developerPayload = "";
    String token = "";
    String originalJson = "";
    String signature = "";

    /**
     * 空の情報（所持していない場合）
     */
    public Purchase() {
        ;
    }

    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.orderId = o.optString("orderId");
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.developerPayload = o.optString("developerPayload");
        this.token = o.optString("purchaseToken");
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature == null ? "" : signature;
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return orderId; }
    public String getSku() { return sku; }
    public long getPurchaseTime() { return purchaseTime; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
}
