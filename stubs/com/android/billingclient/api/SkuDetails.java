// Stand-in for Google Play Billing (billing client 4.x API), a billing service that is not rebuilt here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    static SkuDetails of(String sku, String type) {
        try {
            return new SkuDetails(new JSONObject().put("productId", sku).put("type", type).put("title", sku).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    /**
     * Details made by of carry no price, so this gives an empty string, unlike details that come
     * from Play.
     */
    public String getPrice() {
        return json.optString("price");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
