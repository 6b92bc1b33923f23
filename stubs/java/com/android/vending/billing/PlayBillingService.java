/*
 * Stand-in for Google Play's billing service, which can't be had here. It answers from the catalog
 * file named by the setting billing.catalog (default stubs/billing/catalog.csv: sku,type,price,title
 * a line), owns no purchases and answers unpaid: a buy ends with USER_CANCELED and consuming fails
 * with ITEM_NOT_OWNED. Hosts bind it for the action com.android.vending.billing.InAppBillingService.BIND.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingService extends IInAppBillingService.Stub {
    public static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5, ITEM_NOT_OWNED = 8;

    /** Catalog entries by sku, each as its details JSON. */
    protected final Map<String, JSONObject> catalog = new LinkedHashMap<>();

    public PlayBillingService() {
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("billing.catalog", "stubs/billing/catalog.csv")), StandardCharsets.UTF_8)) {
                String[] f = line.split(",", 4);
                if (line.startsWith("#") || f.length < 4) continue;
                catalog.put(f[0], new JSONObject().put("productId", f[0]).put("type", f[1]).put("price", f[2]).put("title", f[3]));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing catalog: " + e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers from the API version alone; package name and type are ignored, though Play
        // checks them.
        return apiVersion >= 3 ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject item = catalog.get(sku);
            // Details carry only productId, type, price and title; Play also sends description,
            // price_amount_micros and price_currency_code.
            if (item != null && type.equals(item.optString("type"))) details.add(item.toString());
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // No answer carries BUY_INTENT, the pending intent that Play returns with OK, so no
        // purchase screen ever opens.
        return response(catalog.containsKey(sku) ? USER_CANCELED : DEVELOPER_ERROR);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The continuation token is ignored, and no INAPP_CONTINUATION_TOKEN is ever returned.
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    protected static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
