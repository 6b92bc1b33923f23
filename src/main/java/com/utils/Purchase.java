package com.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase: its original JSON (the order), sku and purchase token, and the signature
 * when it came from the billing service.
 */
public class Purchase {
    String mItemType;
    String mOriginalJson;
    String mSku;
    String mToken;
    String mSignature = "";

    /** Rebuilds a purchase from the order JSON, sku and token that Lua kept. */
    public Purchase(String originalJson, String sku, String token) {
        mItemType = IabHelper.ITEM_TYPE_INAPP;
        mOriginalJson = originalJson;
        mSku = sku;
        mToken = token;
    }

    /** A purchase as the billing service reports it, with its signature. */
    static Purchase fromService(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        Purchase p = new Purchase(json, o.optString("productId"), o.optString("token", o.optString("purchaseToken")));
        p.mItemType = itemType;
        p.mSignature = signature;
        return p;
    }

    public String getItemType() { return mItemType; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getJson() { return mOriginalJson; }
    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getSignature() { return mSignature; }
}
