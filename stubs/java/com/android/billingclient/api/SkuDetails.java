// Stand-in for the Google Play Billing Library class com.android.billingclient.api.SkuDetails.
// As in the library, it is made from the product's JSON ("productId", "price", ...); only tests
// make one (BillingClient.setTestProducts).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getPrice() {
        return parsedJson.optString("price");
    }
}
