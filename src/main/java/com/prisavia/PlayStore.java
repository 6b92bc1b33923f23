/*
 * Connects Google Play in-app billing, through an IabHelper, to Lua callbacks of a Cocos2d-x game.
 * init creates the helper once, and createIAB parses the SKU list and then either starts setup or
 * queries the inventory again. A successful inventory query consumes every owned purchase, stores
 * the inventory, replays a purchase that purchaseProduct deferred, and hands the SKU details JSON
 * to the registered Lua callback. Purchase and consume outcomes go to Lua or to native methods,
 * mostly on the GL thread. All state is static, so the class acts as one process-wide store that
 * cleanup resets.
 */
package com.prisavia;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.utils.CCLog;
import com.utils.IabException;
import com.utils.IabHelper;
import com.utils.IabResult;
import com.utils.Inventory;
import com.utils.Purchase;
import com.utils.Security;
import com.utils.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.MainActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore {
    private static final String  PLAY_STORE_TAG = "PlayStore";
    /**
     * Base64 public key given to IabHelper in init and to Security.verifyPurchase in
     * verifyReceipt.
     */
    static String PLAY_STORE_BASE64ENCODED_PUBLICKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkNlFwZsp4ASVdk6qxnv01GQpB2gfbx3I3JFd0zHgTbRWDEU1LJ0jd9VD4r2aa0KmlqPPTMZgTPHxYdEUBjzK1/8CEbRvmEAthPP4Jn3LSil5HhkGBSWit+d0j6IO72R1oRqCPUy3Vcs6cPwAVOkmHLntOnMp6GBA6S5hLnb/AP3G+vbe3ikAQqSwaANghhqnXqs6VD0sr9gVJWjP1JIjjosyOW/+8xWFDffOxKszfBkeeH+/v+gBZAoFaJ2qAtesZqPEDkbfBgIowdusZVKEq+nfSdn9Ps11cANlzXkoSO9lVZIsZxlVv2MZF8g9UHZY7BCeh6hm9C1v0D8j5CSEnQIDAQAB";
    /**
     * A purchase requested before inventory is ready; it is replayed and cleared after the next
     * successful inventory query.
     */
    private static String lastSku_;
    private static String lastPayload_;
    private static final int RC_REQUEST = 10002; // request code of the purchase flow
    /**
     * Set by setupFinishedListener once setup has succeeded or run out of retries; isSupported
     * records which of the two happened.
     */
    private static boolean  isSetupComplete= false;
    private static boolean  isSupported = false;
    /**
     * Set to false when setup finishes and to true whenever an inventory query reports back;
     * purchaseProduct reads it to decide between deferring a purchase and rebuilding.
     */
    private static boolean  isSetuping = false;

    /**
     * Comes from init; when false, createIAB only logs and takes no further step.
     */
    private static boolean isGooglePlayServiceAvailable_ = true;

    private static volatile  PlayStore instance = null;
    /**
     * Lua function handles, where a value of 0 or below means no callback is registered. The
     * currency handle is released and reset after one call, while the purchase handle is kept for
     * repeated calls.
     */
    private static int purchaseSuccCallbackId = -1;
    private static int fetchGooglePlayCurrencyLocalConfigsId = -1;

    private static MainActivity mActivity = null;
    private static String skuJson = "";
    private static Inventory inventory = null;
    /**
     * Inventory from the last successful query; cleanup clears it and a successful consume erases
     * the consumed SKU from it.
     */
    public static Inventory Inventory = null;

    /**
     * SKU ids parsed by createIAB and passed to every inventory query and retry.
     */
    private static List<String> skuList;

    private static IabHelper mIabHelper = null;

    /**
     * Shared by setup retries and inventory-query retries, and cleanup does not restore it, so
     * both together get at most four retries.
     */
    private static int retryLimit =  4;
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * True only after an inventory query succeeds; purchaseProduct launches a purchase flow only
     * while it is set.
     */
    private static boolean mHelperSetupFinish = false;
    private static boolean isLoadingProductList = false;

    /**
     * Takes effect only while mActivity is null, so repeated calls are ignored until cleanup
     * clears the activity.
     */
    public static void init(MainActivity activity, boolean isGooglePlayServiceAvailable){
        if(mActivity == null) {
            CCLog.i(PLAY_STORE_TAG, "ShopDataMgr init PlayStore Android");
            mActivity = activity;
            isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable;
            mIabHelper = new IabHelper(activity, PLAY_STORE_BASE64ENCODED_PUBLICKEY);
            mIabHelper.enableDebugLogging(true,PLAY_STORE_TAG);
        }
    }

    /**
     * Inventory is cleared only if dispose does not throw, while mIabHelper is dropped in both
     * cases.
     */
    public static void cleanup() {
        CCLog.e(PLAY_STORE_TAG, "ShopDataMgr PlayStore cleanup");
        mActivity = null;
        skuJson = "";
        mHelperSetupFinish = false;
        if(mIabHelper != null){
            try {
                mIabHelper.dispose();
                Inventory = null;
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            mIabHelper = null;
        }
    }

    /**
     * On failure it calls startSetup again while retryLimit allows and, once retries are used up,
     * marks setup complete but unsupported. On success it starts an inventory query for skuList.
     */
    private static IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(final IabResult result)
        {
            CCLog.i(PLAY_STORE_TAG, "ShopDataMgr onIabSetupFinished.getMessage::" + result.getMessage());
            CCLog.i(PLAY_STORE_TAG, "ShopDataMgr onIabSetupFinished.getMsg::" + result.getMsg());
            CCLog.i(PLAY_STORE_TAG, "ShopDataMgr onIabSetupFinished.getResponse::" + result.getResponse());
            CCLog.i(PLAY_STORE_TAG, "ShopDataMgr onIabSetupFinished.tostring::" + result.toString());

            if (!result.isSuccess())
            {
                // Example: with retryLimit at 1 the test passes and leaves 0; the next failure
                // sees 0, drops to -1 and gives up.
                if(retryLimit-- > 0 && setupFinishedListener != null && mIabHelper != null)
                {
                    CCLog.i(PLAY_STORE_TAG, "ShopDataMgr retry ... limit left " + retryLimit);
                    mIabHelper.startSetup(setupFinishedListener);
                }else {
                    isSetupComplete = true;
                    isSetuping = false;
                    isSupported = false;
                }
                return;
            }
            // Success leaves isSetuping false, so purchases requested before the inventory query
            // returns are deferred rather than rebuilt.
            isSetupComplete = true;
            isSetuping = false;
            isSupported = true;
            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Setup successful. Querying inventory.");
            try {

                if(mIabHelper != null){
                    mIabHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
                }
            }
            catch (Exception e) {
                CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Exception: queryInventoryAsync -> " + e.getMessage());
            }
        }
    };

    /**
     * Receives the results of inventory queries started by setup, by createIAB and by its own
     * retries.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(final IabResult result,
                                             final Inventory inventory)
        {

            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Query inventory finished.");
            // This is set before any check, so after even a failed query purchaseProduct rebuilds
            // instead of deferring.
            isSetuping=true;
            // Results that arrive after cleanup has dropped the helper are ignored.
            if (mIabHelper == null) return;
            if (result.isFailure()) {
                CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Failed to query inventory: " + result);
                // Failed queries draw on the same retryLimit as setup retries.
                if(retryLimit-- >0)
                {
                    try {
                        mIabHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
                    }
                    catch (Exception e) {
                        CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Exception: queryInventoryAsync -> " + e.getMessage());
                    }
                }else {

                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
                return;
            }
            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Query inventory was successful.");
            mHelperSetupFinish = true;

            // Each owned purchase is consumed through consumeAllInvalidPurchases before the
            // inventory is stored.
            consumeAllInvalidPurchases(inventory.getAllPurchases());
            PlayStore.Inventory = inventory;


            // SKU details as a JSON list
            StringBuffer productBuffer = new StringBuffer();
            List<SkuDetails> products = inventory.getAllSkuDetails();
            // The prefix {"SKU":[ is 8 characters, so a greater length means at least one entry
            // and a trailing comma to drop; two SKUs give {"SKU":[a,b]}, and no SKUs give
            // {"SKU":[]}.
            productBuffer.append("{\"SKU\":[");
            for (SkuDetails product : products
                    ) {
                productBuffer.append(product.getJson());
                productBuffer.append(',');
            }
            if (productBuffer.length() > 8) {
                productBuffer.deleteCharAt(productBuffer.length() - 1);
            }
            productBuffer.append("]}");
            // The appended space is removed right away, which leaves the string unchanged.
            productBuffer.append(" ");
            if (productBuffer.length() > 1) {
                productBuffer.deleteCharAt(productBuffer.length() - 1);
            }


            StringBuffer purchasedProductBuffer = new StringBuffer();
            List<Purchase> purchases = inventory.getAllPurchases();
            // The prefix {"Purchased":[ is 14 characters, so the check below strips the trailing
            // comma only when an entry was written.
            purchasedProductBuffer.append("{\"Purchased\":[");
            for (Purchase purchase : purchases
                    ) {
                if (purchase != null) {
                    JSONObject purchasedJsonObject = new JSONObject();

                    try {
                        purchasedJsonObject.putOpt("OriginalJson", purchase.getOriginalJson());
                        purchasedJsonObject.putOpt("Signature", purchase.getSignature());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    purchasedProductBuffer.append(purchasedJsonObject.toString());
                    purchasedProductBuffer.append(',');
                }
            }
            if (purchasedProductBuffer.length() > 14) {
                purchasedProductBuffer.deleteCharAt(purchasedProductBuffer.length() - 1);
            }
            purchasedProductBuffer.append("]}");
            purchasedProductBuffer.append(" ");
            if (purchasedProductBuffer.length() > 1) {
                purchasedProductBuffer.deleteCharAt(purchasedProductBuffer.length() - 1);
            }

            // Replays the purchase that purchaseProduct deferred, now that mHelperSetupFinish is
            // true, then clears it so it runs only once.
            if (lastPayload_ != null && lastSku_ != null) {
                CCLog.e(PLAY_STORE_TAG, "ShopDataMgr lastpld_ != null && lastSku_ != null");
                purchaseProduct(lastSku_, lastPayload_);
                lastSku_ = null;
                lastPayload_ = null;
            }
            // Sends the SKU JSON to the registered Lua callback, if there is one.
            callLuaFetchGooglePlayCurrecyLocalConfigsCallbackMethod(productBuffer.toString());
        }
    };

    /**
     * A failure sends "fail" with the response code and message to Lua on the GL thread, while a
     * success sends "ok" with the original JSON and signature from the listener's own thread.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase)
        {
            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr zzzzzzzzzzzzzzzzzzzz");
            if (result.isFailure()) {
                CCLog.e(PLAY_STORE_TAG, "Error purchasing: " + result);
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callLuaConsumeCompleteCallbackMethod("fail", result.getResponse()+"",result.getMsg());
                    }
                });
                return;
            }
            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr zhifu AAAAAAAAAAAAAAAAAAAAAA " + purchase.getOriginalJson() + "AAAAAAAAAAAAAAAAAA" + purchase.getSignature());
            callLuaConsumeCompleteCallbackMethod("ok", purchase.getOriginalJson(),purchase.getSignature());


        }
    };

    /**
     * Consumes the purchases one at a time; an IabException for one purchase is printed and the
     * loop moves on to the next.
     */
    public static void consumeAllInvalidPurchases(List<Purchase> invalidOrders)  {
        for (Purchase purchase : invalidOrders
                ) {
            try {
                mIabHelper.consume(purchase);
            } catch (IabException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null purchase is logged and ignored; checkFinishAndConsume passes null when the async
     * consume throws. On failure the native onConsumeFailed gets the JSON, code and message on the
     * GL thread, and on success the SKU is erased from Inventory and onConsumeFinishedFromJava
     * runs on the current thread.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {


        public void onConsumeFinished(Purchase purchase, IabResult result) {
            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr hahahahahahahahahahahahahahahahahahahahah");
            if (purchase == null) {
                CCLog.e(PLAY_STORE_TAG, "ShopDataMgr [onConsumeFinished] purchase is null, return;");
                return;
            }

            final String json = purchase.getJson();

            if (result.isFailure()) {
                CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Error while consuming: " + result);
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayStore.onConsumeFailed(json, result.getResponse(), result.getMsg());
                    }
                });
            }
            else {
                CCLog.i(PLAY_STORE_TAG, "Consumption successful. Provisioning.");
                // Inventory is null before the first successful query and after cleanup, so the
                // erase is skipped in those cases.
                if (PlayStore.Inventory != null) {
                    PlayStore.Inventory.erasePurchase(purchase.getSku());
                }
                CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Consumption successful. Provisioning.");
                onConsumeFinishedFromJava(json);
            }
        }
    };


    /**
     * Returns false when no helper exists, otherwise whatever the helper reports for this activity
     * result.
     */
    public static boolean handleIABActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mIabHelper != null)
            return mIabHelper.handleActivityResult(requestCode, resultCode, data);
        return false;
    }
    /**
     * Expects JSON such as {"SKU":["a","b"]} with an SKU array, since optJSONArray returns null
     * without one; empty ids are skipped.
     */
    public static void createIAB(String skus) throws JSONException
    {
        CCLog.e(PLAY_STORE_TAG, "++++++++++++++++++++++++++++++++++++++++++++++++");

        CCLog.e(PLAY_STORE_TAG, skus);
        CCLog.e(PLAY_STORE_TAG, "++++++++++++++++++++++++++++++++++++++++++++++++");

        if (skus.isEmpty()) {
            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Empty skus is null.");
            return;
        }
        if (mActivity == null) {
            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr mActivity is null.");
            return;
        }
        int errorCode = isGooglePlayServiceAvailable_ ? 0 : 1;// > 0 means there is an error.
        CCLog.e(PLAY_STORE_TAG, "ShopDataMgr errorCode::" + errorCode);
        CCLog.e(PLAY_STORE_TAG, "ShopDataMgr skus::" + skus);
        if (errorCode == 0) {

            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr GooglePlayServicesUtil.isGooglePlayServicesAvailable");
            skuJson = skus;
            skuList = new ArrayList<String>();
            // Malformed JSON throws JSONException to the caller, after skuJson has already been
            // replaced.
            JSONObject data = new JSONObject(skuJson);
            JSONArray array = data.optJSONArray("SKU");
            int n = array.length();
            for (int i = 0; i < n; i++) {
                String skuID = array.getString(i);
                if (skuID.length() > 0) {
                    skuList.add(skuID);
                }
            }


            if(mIabHelper == null){
                return;
            }

            // mSetupDone chooses between first-time setup and a new inventory query on the UI
            // thread.
            if (!mIabHelper.mSetupDone) {
                try {
                    CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Starting setup.");
                    mIabHelper.startSetup(setupFinishedListener);

                }
                catch (Exception e) {
                    CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Exception: Catch Querying inventory exception! -> " + e.getMessage());
                }
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            mIabHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
                        }
                        catch (Exception e) {
                            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Exception: queryInventoryAsync -> " + e.getMessage());
                        }
                    }
                });
            }
        }
        else {
            // Unavaliable.
            CCLog.e(PLAY_STORE_TAG, "ShopDataMgr Error: Unavaliable GooglePlayServicesUtil.isGooglePlayServicesAvailable");
        }
    }

    /**
     * Launches the flow only after a successful inventory query. Otherwise, while isSetuping is
     * false and a helper exists, it stores sku and id for replay; in any other case it drops the
     * helper and calls createIAB with the saved SKU JSON.
     */
    public final static void purchaseProduct(final String sku,final String id) {
        CCLog.e(PLAY_STORE_TAG, "ShopDataMgr purchaseProduct sku:"+sku+ " pld: "+id);
        if(mHelperSetupFinish)
        {
            try
            {
                // id is passed in the payload position, and an exception from the launch is
                // reported to Lua as "fail" with the message in both fields.
                mIabHelper.launchPurchaseFlow(mActivity, sku, IabHelper.ITEM_TYPE_INAPP, null, RC_REQUEST, mPurchaseFinishedListener, id);

            }
            catch (Exception e){
                CCLog.e(PLAY_STORE_TAG, "ShopDataMgr purchaseProduct.Exception::"+e.getMessage());
                callLuaConsumeCompleteCallbackMethod("fail", e.getMessage(),e.getMessage());
                e.printStackTrace();
            }
        }else {
            CCLog.e(PLAY_STORE_TAG, "ShoreceivedBroadcastpDataMgr PlayStore.mHelperSetupFinish is null");
            if(isSetuping==false && mIabHelper != null){
                // remember the purchase until the inventory query has finished
                lastSku_ = sku;
                lastPayload_ = id;

            }else {
                mIabHelper= null;
                try {
                    createIAB(skuJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds a Purchase from the given values and consumes it asynchronously on the UI thread.
     * An async-in-progress error is sent to mConsumeFinishedListener with a null purchase and code
     * 6, which that listener only logs.
     */
    public static final void checkFinishAndConsume(String originalJson, String sku, String token) throws JSONException
    {
        final Purchase purchase = new Purchase(originalJson, sku, token);
        CCLog.e(PLAY_STORE_TAG, "ShopDataMgr id:"+ originalJson +"purchase.type: "+purchase.getItemType());
        mActivity.runOnUiThread(new Runnable(){
            public void run(){
                try{
                    mIabHelper.consumeAsync(purchase,mConsumeFinishedListener);
                    CCLog.e(PLAY_STORE_TAG, "ShopDataMgr [checkFinishAndConsume] success!");
                }
                catch (IabHelper.IabAsyncInProgressException e) {
                    CCLog.e(PLAY_STORE_TAG, "ShopDataMgr [checkFinishAndConsume] failed! error: " + e.getMessage());
                    mConsumeFinishedListener.onConsumeFinished(null,new IabResult(6,e.getMessage()));
                }
            }
        });
    }
    /**
     * Returns the result of Security.verifyPurchase for this JSON and signature, checked with the
     * embedded public key.
     */
    public static final boolean verifyReceipt(String OriginalJson, String Signature) {

        return  Security.verifyPurchase(PLAY_STORE_BASE64ENCODED_PUBLICKEY,OriginalJson,Signature);
    }

    /**
     * The callback runs once: after the call the Lua function is released and the id reset to -1,
     * so a new id must be registered before the next result is delivered.
     */
    static void callLuaFetchGooglePlayCurrecyLocalConfigsCallbackMethod(final String result){
        CCLog.e(PLAY_STORE_TAG, "ShopDataMgr  fetchGooglePlayCurrencyLocalConfigsId::"+fetchGooglePlayCurrencyLocalConfigsId);
        if (fetchGooglePlayCurrencyLocalConfigsId > 0) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fetchGooglePlayCurrencyLocalConfigsId,result);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(fetchGooglePlayCurrencyLocalConfigsId);
                    fetchGooglePlayCurrencyLocalConfigsId = -1;
                    CCLog.e(PLAY_STORE_TAG, "ShopDataMgr  callLuaFetchGooglePlayCurrecyLocalConfigsCallbackMethod::"+result);
                }
            });
        }
    }

    /**
     * Stores the Lua handle through which the next successful inventory query delivers the SKU
     * JSON.
     */
    public static void fetchGooglePlayCurrencyLocalConfigs(int callbackId){
       fetchGooglePlayCurrencyLocalConfigsId = callbackId;
    }
    /**
     * Example: status ok, JSON J and signature S become "ok@J@S". Nothing is sent unless a
     * positive id is registered, and unlike the currency callback this handle is kept for later
     * calls.
     */
    static void callLuaConsumeCompleteCallbackMethod(final String status, final String originalJson, final String signature) {

        final String result = status +"@"+originalJson+"@"+signature;
        CCLog.e(PLAY_STORE_TAG, "ShopDataMgr  purchaseSuccCallbackId::"+purchaseSuccCallbackId);
        if (purchaseSuccCallbackId > 0) {
           mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {


                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseSuccCallbackId, result);
                    CCLog.e(PLAY_STORE_TAG, "ShopDataMgr  result::"+result);

                }



            });
        }

    }

    public static void setPurchaseSuccCallbackId(int purchaseSuccCallbackId) {
        PlayStore.purchaseSuccCallbackId = purchaseSuccCallbackId;
    }

    /**
     * Consumes every purchase in the stored Inventory on the UI thread; a null Inventory or any
     * other failure is caught and only logged.
     */
    public static void consumeAllOrder( ){
        CCLog.e(PLAY_STORE_TAG, "ShopDataMgr consumeAllOrder:" );
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    consumeAllInvalidPurchases(PlayStore.Inventory.getAllPurchases());
                    CCLog.e(PLAY_STORE_TAG, "ShopDataMgr [checkFinishAndConsume] success!");
                } catch (Exception e) {
                    CCLog.e(PLAY_STORE_TAG, "ShopDataMgr [checkFinishAndConsume] failed! error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * An unknown key gives resource id 0, so getString throws, and the catch turns that into null.
     */
    protected static String getString(Context context, String key) {
        try {
            final int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            return context.getString(id);
        }
        catch (Exception e) {
            CCLog.e(PLAY_STORE_TAG, "PlayStore::getString:::", e);
            return null;
        }
    }

    /**
     * Implemented in native code; called with the purchase JSON after a successful consume.
     */
    public static native void onConsumeFinishedFromJava(final String purchase);
    public static native void onConsumeFailed(String purchase, int code, String msg);

    private static void runOnMainthread(Runnable r){
        sHandler.postDelayed(r, 50);
    }

}
