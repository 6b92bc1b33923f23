/*
 * Bridges Google Play in-app billing, through an IabHelper, to Lua scripts of a Cocos2d-x game.
 * Requests from Lua (createIAB, setup, purchaseProduct, consume) are posted to the Android main
 * thread and run against one static helper. Their outcomes come back asynchronously through the
 * helper's listeners as strings or JSON, passed to registered Lua function ids on the GL thread.
 * Calls must come in order: init creates the helper, setPlayStoreCallbackId registers the ids,
 * setup starts billing, and only after a supported setup do product loading, purchase and consume
 * do anything. Static flags guard against overlapping requests, a cached Inventory is shared by
 * the listeners and consume, and cleanup disposes the helper and resets the flags.
 */
package com.prisavia;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookBridge;
import com.utils.CCLog;
import com.utils.IabHelper;
import com.utils.IabResult;
import com.utils.Inventory;
import com.utils.Purchase;
import com.utils.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.MainActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the instance methods through getInstance, but almost all state they touch is
 * static, so every instance shares one helper, one inventory and one set of flags.
 */
public class PlayStoreMgr {
    /**
     * Activity stored by init. Every Lua callback is run through its runOnGLThread, so init must
     * have run before any listener or failure path reports back.
     */
    private static MainActivity STATIC_REF = null;
    private static String TAG = "PlayStoreMgr";
    /**
     * Request code passed to launchPurchaseFlow for the purchase activity.
     */
    private static final int REQUEST_CODE = 10002;
    private static IabHelper mHelper;
    /**
     * Cached inventory. It is replaced by a successful product query or by consume's own query,
     * extended by the purchase listener, trimmed by a successful consume, and cleared by a
     * successful dispose.
     */
    private static Inventory inventory;
    private static Boolean isGooglePlayServiceAvailable_ = false;
    private static volatile PlayStoreMgr instance  = null;
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Retry budget shared by setup and the product query; setup() and createIAB reset it to 4
     * before starting. With the post-decrement test, 4 allows four retries after the first
     * attempt, five attempts in all, and leaves the value at -1 once used up.
     */
    private static int retryLimit = 4;
    /**
     * isSetupComplete means setup has ended, not that it succeeded; isSupported holds the outcome,
     * and isSetuping blocks a second startSetup while one is pending.
     */
    private static boolean isSetupComplete = false;
    private static boolean isSetuping = false;
    private static boolean isSupported = false;
    /**
     * Set while a product query is pending so createIAB ignores overlapping calls. It is cleared
     * by the listener's success and final failure paths, by a failed start or retry, and by
     * cleanup.
     */
    private static boolean isLoadingProductList = false;
    /**
     * SKUs from the last createIAB call, reused by query retries and by the direct inventory
     * queries in consume and the consume listener. Null until createIAB starts a query.
     */
    private static List<String> skuList = null;
    /**
     * Blocks a second purchase flow while one is open. purchasingSku lets the failure path look up
     * the purchase in the cache when the helper returns none.
     */
    private static boolean isPurchasing = false;
    private static String purchasingSku = null;
    /**
     * Lua function ids from setPlayStoreCallbackId. A value of -1 means nothing is registered, and
     * the matching result is dropped.
     */
    private static int setupCompleteCallbackMethodId = -1;
    private static int loadProductsCallbackMethodId = -1;
    private static int deliveryMethodCallbackMethodId = -1;
    private static int purchaseCompleteCallbackMethod = -1;
    private static int consumeCompleteCallbackMethod = -1;

    /**
     * Runs when startSetup finishes. A failure restarts setup on the same helper while retryLimit
     * allows; after that, setup is marked complete but unsupported and Lua gets "false". A success
     * marks it supported and Lua gets "true". isSetuping is cleared only at the final outcome, so
     * setup() calls made during retries do nothing.
     */
    private static IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            CCLog.e(TAG,"PlayStoreMgr Setup finished.");
            if (!result.isSuccess()) {
                // Oh noes, there was a problem.
                CCLog.e(TAG,"PlayStoreMgr Problem setting up in-app billing: " + result);

                if(retryLimit-- > 0){
                    CCLog.e(TAG,"PlayStoreMgr retry ... limit left "+ retryLimit);
                    mHelper.startSetup(setupFinishedListener);
                }else{
                    CCLog.e(TAG,"PlayStoreMgr Setup successful.1");
                    // Marking setup complete with isSupported false makes later setup() calls
                    // report "false" from the cached flags instead of retrying, until cleanup
                    // resets them.
                    isSetupComplete = true;
                    isSetuping = false;
                    isSupported = false;

                    if(setupCompleteCallbackMethodId != -1){
                        STATIC_REF.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(setupCompleteCallbackMethodId, "false");
                            }
                        });
                    }
                }
                return;
            }

            CCLog.e(TAG,"PlayStoreMgr Setup successful.2");
            isSetupComplete = true;
            isSetuping = false;
            isSupported = true;

            if(setupCompleteCallbackMethodId != -1){
                STATIC_REF.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(setupCompleteCallbackMethodId, "true");
                    }
                });
            }
        }
    };

    /**
     * Runs when a product query from createIAB ends. On failure it reruns the whole query with the
     * same skuList while retryLimit allows, then reports "fail". On success it caches inv and
     * builds a JSON array of product details in skuList order. It posts the delivery callback once
     * per owned SKU before posting the single load callback.
     */
    private static IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.e(TAG,"PlayStoreMgr Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                if(retryLimit-- > 0){
                    try {
                        // If this retry throws, no listener is called again, so the load fails
                        // here as when no retries are left.
                        mHelper.queryInventoryAsync(true, skuList, gotInventoryListener);
                    }catch (Exception qex){
                        CCLog.e(TAG,"PlayStoreMgr Exception: queryInventoryAsync -> "+qex.getMessage());
                        isLoadingProductList = false;
                        if(loadProductsCallbackMethodId != -1){
                            STATIC_REF.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loadProductsCallbackMethodId, "fail");
                                }
                            });
                        }
                    }

                }else {
                    Log.e(TAG,"PlayStoreMgr Failed to query inventory: " + result);
                    isLoadingProductList = false;
                    if(loadProductsCallbackMethodId != -1){
                        STATIC_REF.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loadProductsCallbackMethodId, "fail");
                            }
                        });
                    }
                }

                return;
            }

            CCLog.e(TAG,"PlayStoreMgr Query inventory was successful.");
            isLoadingProductList = false;

                  inventory = inv;
                  // The string built here is only logged. Each detail is followed by a comma, and
                  // the length test drops the last comma only when something was appended, since
                  // the prefix alone is 8 characters. With no details the result is {"SKU":[]};
                  // with two it is {"SKU":[d1,d2]}.
                  StringBuffer sb = new StringBuffer();
                  List<SkuDetails> details = inv.getAllSkuDetails();
                  sb.append("{\"SKU\":[");
                  for(SkuDetails sd : details){
                      sb.append(sd.getJson());
                      sb.append(',');
                  }
                  if(sb.length() >8 ) {
                      sb.deleteCharAt(sb.length() - 1);
                  }
                  sb.append("]}");
                  sb.append(" ");
                  if(sb.length() > 1) {
                      sb.deleteCharAt(sb.length() - 1);
                  }
                  CCLog.e(TAG,"PlayStoreMgr sb::-->"+sb.toString());

            List<Purchase> allPlist = inv.getAllPurchases();
            CCLog.e(TAG,"PlayStoreMgr sku purchase.size -> " + allPlist.size());
            for(int i=0;i<allPlist.size();i++){
                CCLog.e(TAG,"PlayStoreMgr sku purchase -> " + allPlist.get(i).toString());
            }

            try{
                String sku1 = "1.99 (goodsld_199)";
                SkuDetails skuDetail1 = inv.getSkuDetails(sku1);
                CCLog.e(TAG,"PlayStoreMgr sku detail sku1 -> "+sku1);
                if(skuDetail1 != null){
                    CCLog.e(TAG,"PlayStoreMgr sku detail is found ->"+sku1);
                }else{
                    CCLog.e(TAG,"PlayStoreMgr sku detail not found ->"+sku1);
                }

                CCLog.e(TAG,"PlayStoreMgr sku detail sku1 ->XXXXXXXXXX ");
            }catch (Exception ex){
                CCLog.e(TAG,"PlayStoreMgr sku detail sku1 ->XXXXXXXXXX -->"+ex.getMessage());
            }



            // Entries follow skuList order and skip SKUs the inventory has no details for, so
            // three SKUs with one unknown give two objects. "amount" is the price in micro-units
            // from getPriceAmountMicros.
            JSONArray retArray = new JSONArray();
            if(skuList != null) {
                for (String productSKU : skuList) {
                    SkuDetails skuDetails = inv.getSkuDetails(productSKU);
                    if (skuDetails != null) {
                        JSONObject sd = new JSONObject();
                        try {
                            sd.put("description", skuDetails.getDescription());
                            sd.put("price", skuDetails.getPrice());
                            sd.put("sku", skuDetails.getSku());
                            sd.put("title", skuDetails.getTitle());
                            sd.put("type", skuDetails.getType());
                            sd.put("currency", skuDetails.getCurrencyCode());
                            sd.put("amount", skuDetails.getPriceAmountMicros());
                            retArray.put(sd);
                        } catch (JSONException e) {
                            CCLog.e(TAG, e.getMessage(), e);
                        }
                    }else{
                        CCLog.e(TAG,"PlayStoreMgr sku detail not found ->" + productSKU);
                    }

                    // The purchase lookup runs for every listed SKU, whether or not its details
                    // were found.
                    final Purchase gasPurchase = inv.getPurchase(productSKU);
                    if (gasPurchase != null) {
                        CCLog.e(TAG, "PlayStoreMgr found purchased item ->" + gasPurchase.toString());
                        JSONObject op = new JSONObject();
                        try {
                            op.put("purchaseTime",gasPurchase.getPurchaseTime());
                            op.put("developerPayload",gasPurchase.getDeveloperPayload());
                            op.put("itemType",gasPurchase.getItemType());
                            op.put("orderId",gasPurchase.getOrderId());
                            op.put("originalJson",gasPurchase.getOriginalJson());
                            op.put("packageName",gasPurchase.getPackageName());
                            op.put("signature",gasPurchase.getSignature());
                            op.put("sku",gasPurchase.getSku());
                            op.put("token",gasPurchase.getToken());
                            op.put("purchaseState",gasPurchase.getPurchaseState());
                        } catch (JSONException e) {
                            CCLog.e(TAG, e.getMessage(), e);
                        }

                        // The delivery callback fires once for each owned SKU with its purchase.
                        final String sendResult = op.toString();
                        if(deliveryMethodCallbackMethodId != -1){
                            STATIC_REF.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(deliveryMethodCallbackMethodId, sendResult);
                                }
                            });
                        }
                    }
                }
            }

            // Sent even when empty: a successful query with no matching details sends "[]" rather
            // than "fail".
            final String sendResult = retArray.toString();
            CCLog.e(TAG,"PlayStoreMgr query products return -> "+sendResult);
            if(loadProductsCallbackMethodId != -1){
                STATIC_REF.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loadProductsCallbackMethodId, sendResult);
                    }
                });
            }
        }
    };

    /**
     * Runs when the flow started by purchaseProduct ends. Lua gets the purchase JSON on success,
     * and also for response 7 when a purchase for the SKU is found. It gets "fail:canceled" for
     * response 1, "fail:" plus the state when the purchase state is not 0, and "fail" in all other
     * cases.
     */
    private static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            CCLog.e(TAG,"PlayStoreMgr Purchase finished: " + result + ", purchase: " + purchase);
            // Cleared before the helper check, so a purchase that ends after cleanup does not
            // leave isPurchasing set.
            isPurchasing = false;
            if (mHelper == null) return;

            // Recording the new purchase in the cache lets consume find it without querying again.
            // An existing entry for the SKU is left unchanged.
            if(inventory != null && purchase != null && !inventory.hasPurchase(purchase.getSku())){
                inventory.addPurchase(purchase);
            }

            if (result.isFailure()) {
                // A failed result may carry no purchase. In that case the SKU saved at launch is
                // used to look one up in the cached inventory from the last query.
                if(purchase == null && inventory != null){
                    purchase = inventory.getPurchase(purchasingSku);
                }
                // Response 7 with a purchase found is reported with the same purchase JSON as a
                // success. Response 7 without a purchase falls through to "fail".
                if(result.getResponse() == 7 && purchase != null){
                    JSONObject sd = new JSONObject();
                    try {
                        sd.put("purchaseTime",purchase.getPurchaseTime());
                        sd.put("developerPayload",purchase.getDeveloperPayload());
                        sd.put("itemType",purchase.getItemType());
                        sd.put("orderId",purchase.getOrderId());
                        sd.put("originalJson",purchase.getOriginalJson());
                        sd.put("packageName",purchase.getPackageName());
                        sd.put("signature",purchase.getSignature());
                        sd.put("sku",purchase.getSku());
                        sd.put("token",purchase.getToken());
                        sd.put("purchaseState",purchase.getPurchaseState());

                        final String cbParam = sd.toString();
                        if(purchaseCompleteCallbackMethod != -1){
                            STATIC_REF.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseCompleteCallbackMethod, cbParam);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }else if(result.getResponse() == 1 ){
                    if(purchaseCompleteCallbackMethod != -1){
                        STATIC_REF.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseCompleteCallbackMethod, "fail:canceled");
                            }
                        });
                    }
                }else{
                    if(purchaseCompleteCallbackMethod != -1){
                        STATIC_REF.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseCompleteCallbackMethod, "fail");
                            }
                        });
                    }
                }
                return;
            }

            // Only state 0 goes on to the success report. Any other state is sent as "fail:" plus
            // its number, for example "fail:1".
            if (purchase.getPurchaseState() == 0) {
                CCLog.e(TAG,"Purchase successful.");
            }else{
                CCLog.e(TAG,"PlayStoreMgr purchase status is "+purchase.getPurchaseState());
                final String failStr = "fail:"+purchase.getPurchaseState();
                if(purchaseCompleteCallbackMethod != -1){
                    STATIC_REF.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseCompleteCallbackMethod, failStr);
                        }
                    });
                }
                return;
            }

            // Uses the same keys as the delivery objects built in the inventory listener. A JSON
            // error here still sends whichever keys were already put.
            JSONObject sd = new JSONObject();
            try {
                sd.put("purchaseTime",purchase.getPurchaseTime());
                sd.put("developerPayload",purchase.getDeveloperPayload());
                sd.put("itemType",purchase.getItemType());
                sd.put("orderId",purchase.getOrderId());
                sd.put("originalJson",purchase.getOriginalJson());
                sd.put("packageName",purchase.getPackageName());
                sd.put("signature",purchase.getSignature());
                sd.put("sku",purchase.getSku());
                sd.put("token",purchase.getToken());
                sd.put("purchaseState",purchase.getPurchaseState());
            } catch (JSONException e) {
                CCLog.e(TAG, e.getMessage(), e);
            }

            final String cbParam = sd.toString();
            if(purchaseCompleteCallbackMethod != -1){
                STATIC_REF.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseCompleteCallbackMethod, cbParam);
                    }
                });
            }
        }
    };

    /**
     * Passed to the IabHelper constructor in init.
     */
    private String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkNlFwZsp4ASVdk6qxnv01GQpB2gfbx3I3JFd0zHgTbRWDEU1LJ0jd9VD4r2aa0KmlqPPTMZgTPHxYdEUBjzK1/8CEbRvmEAthPP4Jn3LSil5HhkGBSWit+d0j6IO72R1oRqCPUy3Vcs6cPwAVOkmHLntOnMp6GBA6S5hLnb/AP3G+vbe3ikAQqSwaANghhqnXqs6VD0sr9gVJWjP1JIjjosyOW/+8xWFDffOxKszfBkeeH+/v+gBZAoFaJ2qAtesZqPEDkbfBgIowdusZVKEq+nfSdn9Ps11cANlzXkoSO9lVZIsZxlVv2MZF8g9UHZY7BCeh6hm9C1v0D8j5CSEnQIDAQAB";

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success the SKU is erased from the cache and Lua gets "success:<sku>". On failure the
        // inventory is queried again directly, up to four tries: if the purchase is gone Lua gets
        // "success:<sku>", and if it is still owned Lua gets "fail:<sku>".
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            CCLog.e(TAG,"PlayStoreMgr Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.e(TAG,"PlayStoreMgr Consumption successful. Provisioning.");

                // Erasing the entry makes a later consume of the same SKU query the inventory
                // again instead of reusing this purchase.
                inventory.erasePurchase(purchase.getSku());

                if(consumeCompleteCallbackMethod != -1){
                    final String succStr = "success:"+purchase.getSku();
                    STATIC_REF.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeCompleteCallbackMethod, succStr);
                        }
                    });
                }


            }
            else {
                CCLog.e(TAG,"PlayStoreMgr consume error");
                // Re-query the inventory to find out whether the item is still owned
                for(int ccc = 0;ccc < 4;ccc++){
                    try {
                        Inventory inv = mHelper.queryInventory(true, skuList);
                        if(inv != null){
                            Purchase gasPurchase = inv.getPurchase(purchase.getSku());
                            // A purchase missing from the fresh inventory is treated as consumed.
                            if(gasPurchase == null){
                                if(consumeCompleteCallbackMethod != -1){
                                    final String succStr = "success:"+purchase.getSku();
                                    STATIC_REF.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeCompleteCallbackMethod, succStr);
                                        }
                                    });
                                }
                            }else{
                                if(consumeCompleteCallbackMethod != -1){
                                    final String succStr = "fail:"+purchase.getSku();
                                    STATIC_REF.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeCompleteCallbackMethod, succStr);
                                        }
                                    });
                                }
                            }

                            break;
                        }
                    }catch (Exception ex){
                        CCLog.e(TAG,ex.getMessage(),ex);
                    }
                }
            }
        }
    };

    /**
     * Lazily creates the single instance with double-checked locking; the volatile field makes the
     * new instance visible to other threads.
     */
    public static PlayStoreMgr getInstance() {

        if(instance == null) {
            synchronized (FacebookBridge.class) {
                if (instance == null) {
                    instance = new PlayStoreMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before setup, since it stores the activity and creates the helper that every other
     * method checks for null. A second call replaces the helper but keeps the setup flags, so
     * cleanup has to run first for setup() to start the new helper.
     */
    public void init(MainActivity activity, boolean isGooglePlayServiceAvailable) {
        STATIC_REF = activity;
        isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable;

        // compute your public key and store it in base64EncodedPublicKey
        mHelper = new IabHelper(STATIC_REF, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(CCLog.DEBUG, TAG);
    }

    /**
     * Forwards activity results to the helper and returns its answer, or false when no helper
     * exists.
     */
    public static boolean handleIABActivityResult(int requestCode, int resultCode, Intent data){
        // Pass on the activity result to the helper for handling
        if(mHelper != null) {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }else{
            return false;
        }
    }

    /**
     * inventory is cleared only when dispose succeeds, but mHelper is always set to null. The
     * listeners check for null and stop, so late callbacks are ignored. The flags are cleared so
     * that the helper of a new init is set up again.
     */
    public static void cleanup() {
        isSetupComplete = false;
        isSetuping = false;
        isSupported = false;
        isLoadingProductList = false;
        if (mHelper != null) {
            try{
                mHelper.dispose();
                inventory = null;
            }catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            mHelper = null;
        }
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b", and an empty string yields
     * one empty SKU. The work runs on the main thread 50 ms later. If setup has not succeeded the
     * call is dropped without any Lua callback.
     */
    public static void createIAB(String joinedSkuList){
        final String[] skus = joinedSkuList.split(",");

        CCLog.e(TAG,"PlayStoreMgr loadProductList joinedSkuList:" + joinedSkuList);
        runOnMainthread(new Runnable() {
            @Override
            public void run() {
                CCLog.e(TAG,"PlayStoreMgr loadProductList isSetupComplete:" + String.valueOf(isSetupComplete));
                CCLog.e(TAG,"PlayStoreMgr loadProductList isSupported:" + String.valueOf(isSupported));
                if(mHelper == null || !isSetupComplete || !isSupported){
                    CCLog.e(TAG,"PlayStoreMgr loadProductList false:");
                    //do nothing and return immediately.
                    return;
                }

                if(isLoadingProductList){
                    //do nothing, loading is in progressing and will hit "queryInventoryAsync"
                    return;
                }

                // The flag and the retry budget are set before the query starts, so the listener's
                // retries draw on a fresh budget of 4.
                isLoadingProductList = true;
                retryLimit = 4;
                // Stored for the listener, its retries and consume. Arrays.asList returns a
                // fixed-size list backed by skus.
                skuList = Arrays.asList(skus);
                try {
                    mHelper.queryInventoryAsync(true, skuList, gotInventoryListener);
                }catch (Exception e){
                    // No listener will clear the flag, so the load fails here and a later call
                    // can query again.
                    CCLog.e(TAG,"PlayStoreMgr loadProductList err:"+e.getMessage());
                    isLoadingProductList = false;
                    if(loadProductsCallbackMethodId != -1){
                        STATIC_REF.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loadProductsCallbackMethodId, "fail");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Launches the purchase flow for sku with a URL-encoded payload; the outcome arrives in
     * purchaseFinishedListener. The call is dropped without a callback when setup has not
     * succeeded or another purchase is open.
     */
    public void purchaseProduct(final String orderId, final String sku, final String uid, final String channel){
        runOnMainthread(new Runnable() {
            @Override
            public void run() {
                if(mHelper == null || !isSetupComplete || !isSupported){
                    //do nothing and return immediately.
                    return;
                }

                if(isPurchasing){
                    //do nothing, a purchase is already in progress
                    return;
                }

                // For uid "42", orderId "A1", sku "gem" and channel "gp", the payload is
                // uid=42&orderId=A1&pid=gem&channel=gp. Reserved characters are percent-encoded as
                // UTF-8.
                List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();
                extraHeaders.add(new BasicNameValuePair("uid",uid));
                extraHeaders.add(new BasicNameValuePair("orderId",orderId));
                extraHeaders.add(new BasicNameValuePair("pid",sku));
                extraHeaders.add(new BasicNameValuePair("channel",channel));

                try {
                    mHelper.launchPurchaseFlow(STATIC_REF, sku, REQUEST_CODE, purchaseFinishedListener, URLEncodedUtils.format(extraHeaders, "UTF-8"));
                    // Set only after launchPurchaseFlow returns normally. A throw leaves both
                    // cleared and sends "fail".
                    isPurchasing = true;
                    purchasingSku = sku;
                }catch (Exception ex){
                    isPurchasing = false;
                    purchasingSku = null;
                    if(purchaseCompleteCallbackMethod != -1){
                        STATIC_REF.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseCompleteCallbackMethod, "fail");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Takes the purchase from the cache when present; otherwise it queries the inventory directly
     * with skuList, and a SKU not owned there is reported as "success:<sku>". A found purchase is
     * handed to consumeAsync, whose result arrives in consumeFinishedListener. When no purchase
     * can be obtained, Lua gets "fail:<sku>".
     */
    public void consume(final String sku){
        runOnMainthread(new Runnable() {
            @Override
            public void run() {
                if(mHelper == null || !isSetupComplete || !isSupported){
                    //do nothing and return immediately.
                    return;
                }

                Purchase consumePurchase  = null;
                if(inventory != null && inventory.hasPurchase(sku)) {
                    consumePurchase = inventory.getPurchase(sku);
                }else{
                    try {
                        // Overwrites the cache. If this throws, including when getPurchase is
                        // called on a null result, consumePurchase stays null and the code below
                        // reports "fail:<sku>".
                        inventory = mHelper.queryInventory(true, skuList);
                        consumePurchase = inventory.getPurchase(sku);
                        if(consumePurchase == null){
                            if(consumeCompleteCallbackMethod != -1){
                                final String succStr = "success:"+sku;
                                STATIC_REF.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeCompleteCallbackMethod, succStr);
                                    }
                                });
                            }

                            return;
                        }
                    }catch (Exception e) {
                        Log.e(TAG,e.getMessage(),e);
                    }
                }

                if(consumePurchase != null ) {
                    try {
                        // When consumeAsync throws and the helper is still set up and not
                        // disposed, consume is called again after 500 ms. That call posts its own
                        // work 50 ms later, so each retry starts about 550 ms after the failure.
                        // Retries go on until the call succeeds or the helper check fails.
                        mHelper.consumeAsync(consumePurchase, consumeFinishedListener);
                    }catch (Exception e){
                        if(!mHelper.isDisposed()
                        && mHelper.isSetupDone()) {
                            runOnMainthread(new Runnable() {
                                @Override
                                public void run() {
                                    PlayStoreMgr.this.consume(sku);
                                }
                            }, 500);
                        }
                    }
                }else{
                    if(consumeCompleteCallbackMethod != -1){
                        final String failStr = "fail:"+sku;
                        STATIC_REF.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeCompleteCallbackMethod, failStr);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Starts billing setup once. While a setup is pending, further calls do nothing and the
     * listener reports the outcome. After setup has ended, each call resends the cached
     * isSupported as "true" or "false" without contacting the service.
     */
    public static void setup() {
        runOnMainthread(new Runnable() {
            @Override
            public void run() {
                if(mHelper == null) {
                    CCLog.e(TAG, "PlayStoreMgr setup -> helper null");
                } else {
                    if (!isSetupComplete) {
                        if (!isSetuping) {
                            isSetuping = true;
                            retryLimit = 4;
                            CCLog.e(TAG, "PlayStoreMgr setup -> startSetup");
                            mHelper.startSetup(setupFinishedListener);
                        }
                    } else {
                        CCLog.e(TAG, "PlayStoreMgr setup -> completed " + isSupported);

                        if (setupCompleteCallbackMethodId != -1) {
                            final String resultStr = String.valueOf(isSupported);
                            STATIC_REF.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(setupCompleteCallbackMethodId, resultStr);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns "true" or "false" as a string for the Lua bridge. It is "true" even when setup ended
     * unsupported, so isSupportedGP is what tells whether billing can be used.
     */
    public static String isSetupComplete() {
        CCLog.e(TAG,"PlayStoreMgr isSetupComplete::" + String.valueOf(isSetupComplete));
        return String.valueOf(isSetupComplete);
    }

    public static String isSupportedGP() {
        CCLog.e(TAG,"PlayStoreMgr isSupported::" + String.valueOf(isSupported));
        return String.valueOf(isSupported);
    }

    /**
     * Replaces all five ids at once; pass -1 for any result Lua should not receive. Results
     * produced before this call are dropped. Each GL runnable reads the id when it runs, so a
     * change also redirects results that are already posted.
     */
    public static void setPlayStoreCallbackId(int setupCompleteCallbackMethodId,
                                              int loadProductsCallbackMethodId,
                                              int deliveryMethodCallbackMethodId,
                                              int purchaseCompleteCallbackMethod,
                                              int consumeCompleteCallbackMethod){
        CCLog.e(TAG,"PlayStoreMgr setPlayStoreCallbackId start");
        PlayStoreMgr.setupCompleteCallbackMethodId = setupCompleteCallbackMethodId;
        PlayStoreMgr.loadProductsCallbackMethodId = loadProductsCallbackMethodId;
        PlayStoreMgr.deliveryMethodCallbackMethodId = deliveryMethodCallbackMethodId;
        PlayStoreMgr.purchaseCompleteCallbackMethod = purchaseCompleteCallbackMethod;
        PlayStoreMgr.consumeCompleteCallbackMethod = consumeCompleteCallbackMethod;
        CCLog.e(TAG,"PlayStoreMgr setPlayStoreCallbackId succ");
    }

    /**
     * createIAB, setup, purchaseProduct and consume defer their work through this main-looper
     * handler with a fixed 50 ms delay. The overload takes a delay in milliseconds and is used for
     * consume's 500 ms retry.
     */
    private static void runOnMainthread(Runnable r){
        sHandler.postDelayed(r, 50);
    }

    private static void runOnMainthread(Runnable r, int delay){
        sHandler.postDelayed(r, delay);
    }
}
