/*
 * Connects Lua scripts to Google Play Billing through BillingDataSource. Lua registers callback
 * ids with fetchGooglePlayCurrencyLocalConfigs and setPurchaseSuccCallbackId, and init stores the
 * activity. The static entry points post to a main-thread Handler, which calls the singleton's
 * instance methods. The first querySkuDetails creates the BillingDataSource from a JSON list of
 * SKUs and attaches permanent observers. Those observers turn product-detail results, acknowledged
 * purchases and billing-flow errors into strings sent back to Lua on the GL thread, while later
 * queries only refresh the details. Purchasing and consuming need that setup to be complete and
 * otherwise show a toast.
 */
package com.prisavia;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.utils.CCLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.MainActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore {
    private static final String TAG = "BillingStore";
    private static  MainActivity mActivity;
    /**
     * Handler on the main looper. The static entry points post here, so creating and using
     * billingDataSource happens on the main thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    private static volatile BillingStore instance = null;
    /**
     * Lua function id, -1 until registered. A callback fires only while its id is greater than
     * zero.
     */
    private static int fetchGooglePlayCurrencyLocalConfigsId = -1;
    /**
     * Defaults to true, and only the first init call can change it.
     */
    private static boolean isGooglePlayServiceAvailable_ = true;
    /**
     * Created by the first querySkuDetailsAsync. While it is null, launchBillingFlow and
     * startConsumeInappPurchase report billing as unavailable.
     */
    private BillingDataSource billingDataSource = null;
    private static int purchaseSuccCallbackId = -1;

    public static BillingStore getInstance() {
        if (instance == null) {
            synchronized (BillingStore.class) {
                if (instance == null) {
                    instance = new BillingStore();
                }
            }
        }

        return instance;
    }
    public void resume(){
        if (billingDataSource != null) {
            billingDataSource.resume();
        }
    }

    /**
     * Only the first call takes effect. Later calls are ignored even with a different activity or
     * availability flag.
     */
    public void init(MainActivity activity, boolean isGooglePlayServiceAvailable){
         if(mActivity == null){
             mActivity = activity;
             isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable;
         }
    }

    /**
     * Runs once per successful query type, so Lua can receive two calls, one carrying the inapp
     * payload and one the subs payload. Nothing is sent when no callback id is registered.
     */
    static void callLuaFetchGooglePlayCurrecyLocalConfigsCallbackMethod(final String result){
        CCLog.e(TAG,"ShopDataMgr  fetchGooglePlayCurrencyLocalConfigsId::"+fetchGooglePlayCurrencyLocalConfigsId);
        if(fetchGooglePlayCurrencyLocalConfigsId > 0){
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fetchGooglePlayCurrencyLocalConfigsId, result);
                    CCLog.e(TAG,"ShopDataMgr  callLuaFetchGooglePlayCurrecyLocalConfigsCallbackMethod::"+result);
                }
            });
        }
    }

    public static void fetchGooglePlayCurrencyLocalConfigs(int luaFunctionCallback){
        fetchGooglePlayCurrencyLocalConfigsId = luaFunctionCallback;
    }

    /**
     * Joins the three parts with "@", so ("fail", "x", "") gives "fail@x@". The result goes to the
     * purchase callback on the GL thread.
     */
    static void callLuaConsumeCompleteCallbackMethod(final String stateStr,final String extra,final String e){
        final String result = stateStr + "@" + extra + "@" + e;
        if(purchaseSuccCallbackId > 0){
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseSuccCallbackId, result);
                }
            });
        }
    }
    public static void setPurchaseSuccCallbackId(int callbackId){
        purchaseSuccCallbackId = callbackId;
    }

    /**
     * When Play services were reported unavailable at init, only a toast is shown and no query is
     * made.
     */
    public static  void querySkuDetails(final String skusDetails ){
        if(!isGooglePlayServiceAvailable_) {
            Toast.makeText(mActivity, "Google Service is unavailable!", Toast.LENGTH_SHORT).show();
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingStore.getInstance().querySkuDetailsAsync(skusDetails);
            }
        });
    }
    /**
     * On the first call this parses the inapp and subs id lists, creates the data source and
     * attaches the observers. Later calls only request fresh details, and only once billing setup
     * is done; otherwise they log and return.
     */
    public void querySkuDetailsAsync(String skusDetails) {
        if(billingDataSource == null){
            ArrayList<String> inapp = getSkuList(skusDetails,"inapp");
            ArrayList<String> sub = getSkuList(skusDetails,"subs");
        billingDataSource = BillingDataSource.getInstance(mActivity.getApplication(),
                                                    inapp.toArray(new String[inapp.size()]),
                                                    sub.toArray(new String[sub.size()]),
                                                    null);
            // The observers attached with observeForever are never removed here. That is why they
            // are attached only in the first-call branch: attaching them again would deliver each
            // result more than once.
            billingDataSource.observeConsumedPurchases().observeForever(consumedPurchases -> {
                for (String sku : consumedPurchases) {
                    CCLog.e(TAG, "consume sku:" + sku);
                }
            });
        //Observe Query Results (Inapp And Subscriptions)
        billingDataSource.observeQueryInappSkuDetails().observeForever((Boolean success) -> {
            // On success the details of that type are serialized and sent to the fetch callback. A
            // failed query is only logged.
            if(success){
                callLuaFetchGooglePlayCurrecyLocalConfigsCallbackMethod(getSkuDetailsJsonStr(INAPPVOUCHER_TYPE));
            }
            CCLog.e(TAG,"observeQueryInappSkuDetails:"+success.toString());
        });
        billingDataSource.observeQuerySubscriptionSkuDetails().observeForever((Boolean success) -> {
            if(success){
                callLuaFetchGooglePlayCurrecyLocalConfigsCallbackMethod(getSkuDetailsJsonStr(SUBSCRIPTION_TYPE));
            }
            CCLog.e(TAG,"observeQuerySubscriptionSkuDetails:"+success.toString());
        });
        //Query for purchases on launch to verify purchases are being handled/acknowledged
        for (String sku : inapp) {
            billingDataSource.isPurchased(sku).observeForever(new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isPurchased) {
                    if (isPurchased) {
                        billingDataSource.processPurchaseAfterAcknowledged(sku);
                    }
                }
            });
        }
        //Handle purchase callbacks
        billingDataSource.observeSkuPurchases().observeForever((Purchase purchase) -> {
            // Only acknowledged purchases reach Lua, as "ok@<original JSON>@<signature>".
            // Unacknowledged ones are ignored here.
            if (purchase.isAcknowledged()) {
                callLuaConsumeCompleteCallbackMethod("ok",purchase.getOriginalJson(),purchase.getSignature());
            }
        });
        //Observe Errors
        billingDataSource.observeBillingFlowUnSuccessful().observeForever((ErrorState errorState) -> {
            // Errors at every stage are logged, but Lua hears "fail" only for the BILLING_FLOW
            // stage. The message carries the error's toString in the middle part and an empty last
            // part.
            if (errorState.getBillingStage() == ErrorState.BillingStage.BILLING_FLOW) {
                callLuaConsumeCompleteCallbackMethod("fail",errorState.toString(),"");
            }
            CCLog.e(TAG,"errorState: " + errorState.toString());
        });
    }else{
            if (!billingDataSource.billingSetupComplete) {
                CCLog.e(TAG,"BillingClient setup is not complete!");
                return;
            }
            billingDataSource.querySkuDetailsAsync();
        }
    }

    public static final void purchaseProduct(final String sku,final String accountID,final String profileID) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingStore.getInstance().launchBillingFlow(sku,accountID,profileID);
            }
        });
    }

    public void launchBillingFlow(final String sku,final String accountID,final String profileID) {

        if (billingDataSource == null || !billingDataSource.billingSetupComplete) {
            Toast.makeText(mActivity, "Billing Client is unavailable!", Toast.LENGTH_SHORT).show();
        } else {
            // A sku that the data source reports as a subscription is passed twice; any other sku
            // is passed once. The account and profile ids go through unchanged.
            if (billingDataSource.isSubscriptionSku(sku)) {
                billingDataSource.launchBillingFlow(mActivity, accountID,profileID, sku, sku);
            } else {

                billingDataSource.launchBillingFlow(mActivity, accountID,profileID, sku);
            }
        }
    }

    public static void consumeInappPurchase(final String inappSku) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingStore.getInstance().startConsumeInappPurchase(inappSku);
            }
        });
    }
    public void startConsumeInappPurchase(String inappSku) {
        if (billingDataSource == null || !billingDataSource.billingSetupComplete) {
            Toast.makeText(mActivity, "Billing Client is unavailable!", Toast.LENGTH_SHORT).show();
        } else {
            billingDataSource.consumeInappPurchase(inappSku);
        }
    }

    private static final String INAPPVOUCHER_TYPE = "inapp";

    private static final String SUBSCRIPTION_TYPE = "subs";
    /**
     * Reads the array under skuType from JSON such as {"inapp":["a","b"],"subs":["s1"]}, so
     * "inapp" yields [a, b]. Ids of length zero are dropped, and a missing key gives an empty
     * list. Malformed JSON prints a stack trace and also returns an empty list.
     */
    public static ArrayList<String> getSkuList(final String skusDetails,final String skuType) {
        ArrayList<String> skuList = new ArrayList<>();
        try {
            JSONObject mySkuList = new JSONObject(skusDetails);
            JSONArray jsonArray = mySkuList.optJSONArray(skuType);
            if (jsonArray != null) {
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    String skuID = jsonArray.getString(i);
                    if(skuID.length() > 0){
                        skuList.add(skuID);
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return skuList;
    }

    /**
     * Builds {"<type>":[...]} by hand. Each product becomes a JSONObject followed by a comma, so
     * two products give header, obj1, ",", obj2, ",". The trailing comma is then removed and "]}"
     * appended. With no products nothing is removed, giving {"inapp":[]}. A null list from the
     * data source yields an empty string.
     */
    public String getSkuDetailsJsonStr( final String skuType){
        StringBuffer sb = new StringBuffer();
        List<ProductDetails> skuDetailsList = billingDataSource.getSkuDetails(skuType);
        String header = "{\"" + skuType + "\":[";
        if (skuDetailsList != null){
            sb.append(header);
            for (ProductDetails skudetails: skuDetailsList){
                Map<String, String> map = new HashMap<>();

                map.put("productId", skudetails.getProductId());
                // Price in micros, a millionth of the currency unit, so 0.99 appears as 990000.
                map.put("price_amount_micros", String.valueOf(skudetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()));
                map.put("price",skudetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                JSONObject jsonObject = new JSONObject(map);
                System.out.println();
                sb.append(jsonObject.toString());
                sb.append(",");
            }
            //去除最后的,
            if (sb.length()>header.length()){
                sb.deleteCharAt(sb.length()-1);
            }
            sb.append("]}");
            sb.append(" ");
            if (sb.length()>1){
                sb.deleteCharAt(sb.length()-1);
            }
        }
        Log.e(TAG,"getSkuDetailsJsonStr:"+sb.toString());
        return sb.toString();
    }

}
