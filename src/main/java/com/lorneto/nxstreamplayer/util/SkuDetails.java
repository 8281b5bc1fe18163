/*
 * Parses one product listing from its JSON text, keeping the raw string for toString. The
 * constructor throws JSONException when the text is not a JSON object. Missing keys are read with
 * optString, so the field becomes an empty string instead of throwing. The sku argument is stored
 * as given, separately from the parsed productId.
 */
package com.lorneto.nxstreamplayer.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    String sku;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;

    public SkuDetails(String sku, String jsonSkuDetails) throws JSONException {
        this.sku = sku;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(this.json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
