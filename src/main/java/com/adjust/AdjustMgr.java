/*
 * Bridges a Cocos2d-x Lua game to the Adjust SDK. init configures Adjust with two listeners:
 * attribution data is turned into a JSON string held in installSB_, and a reward query parameter
 * from deep links is stored. Lua registers callback ids through setAppsFlyerHandler. Whichever of
 * the attribution data and that registration comes second triggers a single delivery of the string
 * on the GL thread. The static send methods build AdjustEvent objects with partner parameters, add
 * the customer user id that sendCustomerUserId stored earlier and track them with Adjust.
 */
package com.adjust;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.utils.CCLog;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.MainActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so the singleton from getInstance only carries initActivity and init; the
 * remaining calls work through the class itself.
 */
public class AdjustMgr {
    public static String adjustToken = "YOUR_ADJUST_APP_TOKEN";

    // Log TAG
    public static final String TAG = "AdjustMgr";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static AdjustMgr instance;
    //Activity REF
    public static MainActivity ACTIVITY_REF;
    //Application REF

    public static Application STATIC_REF;
    public static final String DL_ATTRS = "dl_attrs";
    /**
     * Lua callback ids; a value of -1 or any value not above zero means no handler is waiting, and
     * each id is reset to -1 once it has been used.
     */
    public static int fetchAppsFlyerInstallSBId_ = -1;
    public static int fetchAppsFlyerOpenSBId_ = -1;
    /**
     * Stays "" until sendCustomerUserId runs, so events built before that call attach an empty
     * customer user id.
     */
    public static String userId_ = "";
    public static StringBuffer openAppSB_ = new StringBuffer();
    /**
     * Holds the attribution JSON from the attribution listener until the install callback delivers
     * it and clears it.
     */
    public static StringBuffer installSB_ = new StringBuffer();
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled from the reward query parameter of a received deep link or by setAppsFlyerRewardID,
     * and read back through getAppsFlyerRewardID.
     */
    private static String appsFlyerRewardId = null;
    private static String appsFlyerId = null;
    private static String invitationcode = null;

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from each creating one.
     */
    public static AdjustMgr getInstance() {
        if (instance == null) {
            synchronized (AdjustMgr.class) {
                if (instance == null) {
                    instance = new AdjustMgr();
                }
            }
        }
        return instance;
    }




    /**
     * Required before any Lua callback can be delivered, because both callback methods do nothing
     * while ACTIVITY_REF is null.
     */
    public void initActivity(MainActivity activity) {
        ACTIVITY_REF = activity;
        CCLog.e(TAG, "AppsFlyer_initActivity-->");
    }

    /**
     * @desc初始化AdJust。
     */
    public void init(Application app) {
        STATIC_REF = app;
        // Hands the device's ANDROID_ID to CCLog before the SDK starts.
        String aid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        CCLog.setAndroidId(aid);
        // Both listeners have to be set on config before Adjust.onCreate receives it.
        AdjustConfig config = new AdjustConfig(STATIC_REF, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.onAttributionChangedListener = new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                if(attribution != null){
                    // Each row is a key and its value; costAmount is turned into a string only
                    // when present, so a missing amount stays null instead of causing a failure.
                    String [][] rows = {
                            {"trackerToken",attribution.trackerToken},
                            {"trackerName",attribution.trackerName},
                            {"network",attribution.network},
                            {"campaign",attribution.campaign},
                            {"adgroup",attribution.adgroup},
                            {"creative",attribution.creative},
                            {"clickLabel",attribution.clickLabel},
                            {"adid",attribution.adid},
                            {"costType",attribution.costType},
                            {"costAmount",attribution.costAmount != null ? attribution.costAmount.toString() : null},
                            {"costCurrency",attribution.costCurrency},
                            {"fbInstallReferrer",attribution.fbInstallReferrer},
                    };
                    // Each row becomes its own one-key object. Tracing two rows gives
                    // {"Install":[{"trackerToken":"abc"},{"network":"x"}]}. A later attribution
                    // replaces one that Lua has not received yet.
                    installSB_.setLength(0);
                    installSB_.append("{\"Install\":[");
                    for(int i = 0; i < rows.length; ++i){
                        String [] row = rows[i];
                        JSONObject installItem = new JSONObject();
                        try {
                            // putOpt skips a null value, so a missing attribution field appears as
                            // an empty object {} in the array.
                            installItem.putOpt(row[0],row[1]);
                            installSB_.append(installItem.toString()).append(",");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Drops the comma after the last item; with twelve rows the buffer always ends
                    // in a comma at this point.
                    installSB_.deleteCharAt(installSB_.length() - 1);
                    installSB_.append("]}");
                    CCLog.e(TAG, "AdjustMgr_installSB-->"+installSB_.toString());
                    // Delivers at once if Lua already registered its handler; if not,
                    // setAppsFlyerHandler delivers later.
                    callLuaFetchAppsFlyerInstallSBIdCallbackMethod();
                }
            }
        };


        config.onDeeplinkResponseListener = new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                // A reward parameter that is present but empty leaves any earlier reward id as it
                // was.
                final String reward = uri.getQueryParameter("reward");
                if(reward != null && !reward.isEmpty()){
                    appsFlyerRewardId = reward;
                }

                // Returns true only for the scheme "boom"; that boolean is the result of the SDK's
                // deep link callback.
                if (uri.getScheme().equals("boom")) {
                    return true;
                } else {
                    return false;
                }
            }
        };


        Adjust.onCreate(config);

        // Reads the adid once Adjust has been created; getAppsFlyerUID asks again if this value is
        // null.
        appsFlyerId=Adjust.getAdid();

    }

    public static String getAppsFlyerUID(){
        CCLog.e(TAG, "AdjustMgr.getAppsFlyerUID :" + appsFlyerId);
        // While the cached id is null, every call queries Adjust again; the first non-null result
        // is kept for good.
        if(appsFlyerId==null){
            appsFlyerId=Adjust.getAdid();
            CCLog.e(TAG, "AdjustMgr.getAppsFlyerUID 1 :" + appsFlyerId);
        }

        return appsFlyerId;
    }

    /**
     * Stores the id and tracks it as an event, and every send method below reads the stored id.
     */
    public static void sendCustomerUserId(String pUserId) {
        CCLog.e(TAG, "------------------------------------------------");
        CCLog.e(TAG, "AdJustMgr:sendCustomerUserId-->userId::" + pUserId);
        AdjustMgr.userId_ = pUserId;
        AdjustEvent adjustEvent = new AdjustEvent("af_customer_user_id");
        adjustEvent.addPartnerParameter("af_customer_user_id", AdjustMgr.userId_);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * @param pCent 单位美分，USD输入$4.85,怎转换成485转入
     */
    public static void sendPayRecord(final int pCent, final String pContentType, final String pContentId, final String pCurrency) {
        CCLog.e(TAG, "------------------------------------------------");
        // The log line multiplies by a double, while the parameter below uses float arithmetic.
        CCLog.e(TAG, "AdJustMgr:sendPayRecord-->revenue::" + pCent*0.01);
        CCLog.e(TAG, "AdJustMgr:sendPayRecord-->contentType::" + pContentType);
        CCLog.e(TAG, "AdJustMgr:sendPayRecord-->contentId::" + pContentId);
        CCLog.e(TAG, "AdJustMgr:sendPayRecord-->currency::" + pCurrency);

        final AdjustEvent adjustEvent = new AdjustEvent("af_purchase");
        // Cents become units, for example 485 becomes about 4.85, passed as a string.
        adjustEvent.addPartnerParameter("af_revenue", Float.toString(pCent*0.01f));
        adjustEvent.addPartnerParameter("af_content_type", pContentType);
        adjustEvent.addPartnerParameter("af_content_id", pContentId);
        adjustEvent.addPartnerParameter("af_customer_user_id", AdjustMgr.userId_);
        // A null or empty currency becomes "USD".
        if(pCurrency==null || pCurrency.length()==0){
            adjustEvent.addPartnerParameter("af_currency", "USD");
        }else{
            adjustEvent.addPartnerParameter("af_currency", pCurrency);
        }
        Adjust.trackEvent(adjustEvent);
    }

    public static void sendAddToCart(final int pCent, final String pContentType, final String pContentId, final String pCurrency) {
        CCLog.e(TAG, "------------------------------------------------");
        // The same cents-to-units conversion as sendPayRecord: 250 becomes about 2.5.
        float revenue = pCent*0.01f;
        CCLog.e(TAG, "AdJustMgr:sendAddToCart-->revenue::" + revenue);
        CCLog.e(TAG, "AdJustMgr:sendAddToCart-->contentType::" + pContentType);
        CCLog.e(TAG, "AdJustMgr:sendAddToCart-->contentId::" + pContentId);
        CCLog.e(TAG, "AdJustMgr:sendAddToCart-->currency::" + pCurrency);
        final AdjustEvent adjustEvent = new AdjustEvent("af_addtocart");
        adjustEvent.addPartnerParameter("af_revenue", Float.toString(revenue));
        adjustEvent.addPartnerParameter("af_content_type", pContentType);
        adjustEvent.addPartnerParameter("af_content_id", pContentId);
        adjustEvent.addPartnerParameter("af_customer_user_id", AdjustMgr.userId_);
        if(pCurrency==null || pCurrency.length()==0){
            adjustEvent.addPartnerParameter("af_currency", "USD");
        }else{
            adjustEvent.addPartnerParameter("af_currency",pCurrency);
        }
        Adjust.trackEvent(adjustEvent);
    }

    public static void sendPlayVideoRecord(final String pContentType, final String pDescription) {
        CCLog.e(TAG, "------------------------------------------------");
        CCLog.e(TAG, "AdJustMgr:sendPlayVideoRecord-->contentType::" + pContentType);
        CCLog.e(TAG, "AdJustMgr:sendPlayVideoRecord-->description::" + pDescription);
        // The event name is taken from the caller, and pDescription goes under af_content_type.
        final AdjustEvent adjustEvent = new AdjustEvent(pContentType);
        adjustEvent.addPartnerParameter("af_content_type", pDescription);
        adjustEvent.addPartnerParameter("af_customer_user_id", AdjustMgr.userId_);
        Adjust.trackEvent(adjustEvent);
    }

    public static void sendFbLoginRecord(final String pToken, final String pUserId, final String pLink) {
        CCLog.e(TAG, "------------------------------------------------");
        // Logs only whether a token exists, never the token itself.
        CCLog.e(TAG, "AdJustMgr:sendFbLoginRecord-->token::" + (pToken != null ? "<hidden>" : null));
        CCLog.e(TAG, "AdJustMgr:sendFbLoginRecord-->userId::" + pUserId);
        CCLog.e(TAG, "AdJustMgr:sendFbLoginRecord-->link::" + pLink);

        AdjustEvent adjustEvent = new AdjustEvent("af_facebookregister");
        adjustEvent.addPartnerParameter("af_param_1", pToken);
        adjustEvent.addPartnerParameter("af_param_2", pUserId);
        adjustEvent.addPartnerParameter("af_param_3", pLink);
        adjustEvent.addPartnerParameter("af_customer_user_id", AdjustMgr.userId_);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Input such as "af_spin|Lucky" gives the event name af_spin with parameter Lucky. Input
     * without a pipe keeps af_firstmachine and uses the whole string as the parameter. Fields
     * after the second are ignored.
     */
    public static void sendPlaySlotsRecord(final String pSlotsName) {
        String slotsName = "af_firstmachine";
        String paramValue = pSlotsName;
        // String.split drops trailing empty strings, so "name|" gives one element and is handled
        // like input without a pipe.
        String [] array = paramValue.split("\\|");
        if(array.length>1){
            slotsName = array[0];
            paramValue = array[1];
        }
        CCLog.e(TAG, "------------------------------------------------");

        CCLog.e(TAG, "AdJustMgr:sendPlaySlotsRecord-->eventName::" + slotsName);
        CCLog.e(TAG, "AdJustMgr:sendPlaySlotsRecord-->slotsn::" + paramValue);
        CCLog.e(TAG, "AdJustMgr:sendPlaySlotsRecord-->slotsName::" + pSlotsName);

        final AdjustEvent adjustEvent = new AdjustEvent(slotsName);
        adjustEvent.addPartnerParameter("af_param_1",paramValue);
        adjustEvent.addPartnerParameter("af_customer_user_id", AdjustMgr.userId_);
        Adjust.trackEvent(adjustEvent);
    }
    /**
     * Input such as "af_level|3" gives the event name af_level with parameter "3". Input without a
     * pipe becomes the event name, and the parameter stays "". A null pCommStr throws at the
     * split.
     */
    public static void afCommonEvent(final String pCommStr) {
        String eventName = "";
        String paramValue = "";
        String[] array = pCommStr.split("\\|");
        if(array.length>1){
            eventName = array[0];
            paramValue = array[1];
        }else{
            eventName = pCommStr;
        }
        Log.e(TAG, "AdJustMgr:afCommonEvent-->------------------------------------------------");
        Log.e(TAG, "AdJustMgr:afCommonEvent-->commStr::" + pCommStr);
        Log.e(TAG, "AdJustMgr:afCommonEvent-->eventName::" + eventName);
        Log.e(TAG, "AdJustMgr:afCommonEvent-->paramValue::" + paramValue);

        final AdjustEvent adjustEvent = new AdjustEvent(eventName);
        adjustEvent.addPartnerParameter("af_param_1",paramValue);
        adjustEvent.addPartnerParameter("af_customer_user_id", AdjustMgr.userId_);
        Adjust.trackEvent(adjustEvent);
    }


    /**
     * Delivery needs both a registered id and pending data. The run block empties the buffer and
     * resets the id, so each registration gets at most one delivery.
     */
    static void callLuaFetchAppsFlyerInstallSBIdCallbackMethod() {
        if(fetchAppsFlyerInstallSBId_ > 0 && installSB_.length() > 0){
            if(ACTIVITY_REF != null){
                ACTIVITY_REF.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // An earlier posted delivery may already have used the id.
                        if (fetchAppsFlyerInstallSBId_ <= 0) return;
                        CCLog.e(TAG, "Adjust_callLuaFetchAppsFlyerInstallSBIdCallbackMethod-->" + fetchAppsFlyerInstallSBId_);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fetchAppsFlyerInstallSBId_, installSB_.toString());
                        // Clearing here, on the GL thread, makes sure the string is handed over
                        // before the buffer is emptied.
                        installSB_.setLength(0);
                        fetchAppsFlyerInstallSBId_ = -1;
                    }
                });
            }
        }
    }

    static void callLuaFetchAppsFlyerOpenSBIdCallbackMethod() {
        if(fetchAppsFlyerOpenSBId_ > 0 && openAppSB_.length() > 0){
            if(ACTIVITY_REF != null){
                ACTIVITY_REF.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        CCLog.e(TAG, "Adjust_callLuaFetchAppsFlyerOpenSBIdCallbackMethod-->" + fetchAppsFlyerOpenSBId_);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fetchAppsFlyerOpenSBId_, openAppSB_.toString());
                        openAppSB_.setLength(0);
                        fetchAppsFlyerOpenSBId_ = -1;
                    }
                });
            }
        }
    }
    /**
     * Stores both ids and then tries both deliveries at once, because the data may have arrived
     * before Lua registered.
     */
    public static void setAppsFlyerHandler(final int installSBId, final int openSBId) {
        CCLog.e(TAG, "AppsFlyer_setAppsFlyerHandler-->");
        fetchAppsFlyerInstallSBId_ = installSBId;
        fetchAppsFlyerOpenSBId_ = openSBId;

        callLuaFetchAppsFlyerInstallSBIdCallbackMethod();
        callLuaFetchAppsFlyerOpenSBIdCallbackMethod();

    }
    /**
     * Overwrites any reward id that a deep link stored, and a deep link received later overwrites
     * this one.
     */
    public static void setAppsFlyerRewardID(String id_){
        appsFlyerRewardId = id_;
    }

    public static String getAppsFlyerRewardID(){
        Log.d(TAG, "AppsFlyerMgr.getAppsFlyerRewardID :" + appsFlyerRewardId);
        return appsFlyerRewardId;
    }

    public static String getInvitationcode(){
        Log.d(TAG, "AppsFlyerMgr.invitationcode :" + invitationcode);
        return invitationcode;
    }

    public static void setInvitationcode(String code){
        invitationcode = code;
    }

}
