package com.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** One product's details as the billing service gives them, as JSON. */
public class SkuDetails {
    String mItemType;
    String mSku;
    String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        mSku = new JSONObject(mJson).optString("productId");
    }

    public String getSku() { return mSku; }
    public String getJson() { return mJson; }
}
