package com.lorneto.nxstreamplayer.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app purchase, read from the purchase's JSON.
 */
public class Purchase {
    String itemType;
    String sku;

    /**
     * Throws JSONException if the text is not a JSON object. The SKU is the JSON "productId".
     */
    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
