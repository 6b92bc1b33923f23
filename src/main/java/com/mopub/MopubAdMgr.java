/*
 * Connects the MoPub ad SDK, with IronSource mediated as a network, to a Cocos2d-x Lua game. Lua
 * registers integer callback ids through setAdsHandler, drives loading, showing and queries
 * through static methods, and gets events back as strings run on the GL thread. init must run
 * first: it stores the activity, reads the ad unit ids from string resources, and posts the SDK,
 * interstitial and impression-listener setup to the main looper. SDK callbacks for interstitials,
 * rewarded videos and impressions are turned into Lua calls by the excLua helpers, each skipping
 * its Lua call while its id is not positive. Consent handling starts once SDK initialization
 * finishes and is then driven from Lua through getGDPRCheckInfo and setGrant.
 */
package com.mopub;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.mobileads.IronSourceAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.utils.CCLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

import org.cocos2dx.lua.MainActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One singleton object serves as the SDK initialization listener, the rewarded video listener and
 * the interstitial listener, so every SDK event arrives at the instance methods below.
 */
public class MopubAdMgr implements SdkInitializationListener, MoPubRewardedVideoListener, MoPubInterstitial.InterstitialAdListener {

    public static final String TAG = "MopubAdMgr";

    //Id of Interstitial ad, replaced by the string resource in init
	static private String interstitial_ad = "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";

    //Id of Rewarded ad, replaced by the string resource in init
	static private String rewardedad_unit_id = "YOUR_MOPUB_REWARDED_AD_UNIT_ID";

    /******************meditaions**************************/
    //ironsource
    static private String IRONSOURCE_APPKEY = "YOUR_IRONSOURCE_APP_KEY";

    /******************callbackIds**************************/
    //music open call
    static private int OpenSoundCallbackId = -1;
    //music stop call
    static private int StopSoundCallbackId = -1;
    //ads loaded success call
    static private int AdsLoadedSuccCallbackId = -1;
    //video ads status call
    static private int UpdateVideoStatusCodeCallbackId = -1;
    //hide ads call
    static private int HideAdsCallbackId = -1;
    //video show failed call
    static private int FailShowCallbackId = -1;
    //ads load failed call
    static private int FetchFailCallbackId = -1;

    /**
     * Receives the impression payload string built in createImpressionsListener, not a JSON object
     * built by a helper.
     */
    static private int AdsRevenueCallbackId = -1;

    //All adtype in mopub call
    static private int AdsStatusCallbackId = -1;

    /*** ADS TYPE ENUM ***/
    public enum AdsStatus {
        /**
         * Each constant's name() is sent as the adsStatus value to the status callback, so
         * renaming a constant changes the text Lua receives.
         */
        INTERSTITIAL_FETCH,
        INTERSTITIAL_LOADED,
        INTERSTITIAL_FAILED,
        INTERSTITIAL_SHOWN,
        INTERSTITIAL_CLICKED,
        INTERSTITIAL_DISMISSED,
        REWARDED_VIDEO_FETCH,
        REWARDED_VIDEO_LOAD_SUCCESS,
        REWARDED_VIDEO_LOAD_FAILURE,
        REWARDED_VIDEO_STARTED,
        REWARDED_VIDEO_PLAYBACK_ERROR,
        REWARDED_VIDEO_CLICKED,
        REWARDED_VIDEO_CLOSED,
        REWARDED_VIDEO_COMPLETED,
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to an
     * instance that is not fully built.
     */
    private static volatile MopubAdMgr instance = null;
    /**
     * Holds the result of shouldShowConsentDialog after initialization; setGrant does nothing
     * while it is false, and getGDPRCheckInfo returns "1" only when it is true.
     */
    private static boolean need_check;
    /**
     * Main-looper handler created in init and used again in onInitializationFinished to run the
     * consent check on the UI thread.
     */
    private static Handler handler;
    private static boolean gdpr_grant;
    private static boolean is_sdk_inited;
    /**
     * Set by onRewardedVideoCompleted and read then cleared by onRewardedVideoClosed, so it tells
     * whether the reward was earned for the video that just closed.
     */
    private static boolean isRewardedVideoCompleted;
    private static String rewardCurrencyType = "";
    /**
     * Reward amount and label keep their last values across videos because only the completion
     * flag is reset on close.
     */
    private static int rewardAmout;
    /**
     * Every static method that posts work uses this activity, so they all depend on init having
     * run first.
     */
    private static MainActivity act;
    /**
     * Created inside the runnable posted by init, so it stays null until the main looper has run
     * that runnable.
     */
    private static MoPubInterstitial mInterstitial;
    /**
     * The last tags passed in by Lua; the failure and close callbacks echo them back, and each
     * impression payload has both appended to it.
     */
    private static String inter_ad_tag = "lobby_ads";
    private static String video_ad_tag = "lobby_video";

    private static ImpressionListener mImpressionListener;
    /**
     * Impressions go in at the head, so the newest is first; nothing in this class bounds its
     * size.
     */
    private static final LinkedBlockingDeque<String> mImpressionsList = new LinkedBlockingDeque<>();

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two racing threads from each creating one.
     */
    public static MopubAdMgr getInstance() {
        if(instance == null){
            synchronized (MopubAdMgr.class) {
                if(instance == null){
                    instance = new MopubAdMgr();
                }
            }
        }
        return instance;
    }

    public void init(MainActivity _act){
        // Stored before anything else because getString and initAllMediations both need it as the
        // Context.
        act = _act;
        interstitial_ad = getString(act, "mopub_interstitial_ad");
        rewardedad_unit_id = getString(act, "mopub_rewardedad_unit_id");
        // Runs at once on the caller's thread, so IronSource is set up before the MoPub SDK setup
        // that is posted below.
        initAllMediations(act);
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                CCLog.e(TAG,"MopubAdMgr sdk interstitial_ad-->" + interstitial_ad);
                CCLog.e(TAG,"MopubAdMgr sdk rewardVideo-->" + rewardedad_unit_id);
                // The builder is created with the rewarded ad unit id, which serves as the unit id
                // the SDK initializes with.
                SdkConfiguration.Builder builder = new SdkConfiguration.Builder(rewardedad_unit_id);
                if(CCLog.DEBUG){
                    builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
                }
                else{
                    builder.withLogLevel(MoPubLog.LogLevel.INFO);
                }
                // Must come before build so that the IronSource adapter settings are part of the
                // configuration passed to the SDK.
                updateNetworkConfigurationSettings(builder);
                // Passing this instance as the listener is what later triggers
                // onInitializationFinished.
                MoPub.initializeSdk(act, builder.build(), MopubAdMgr.this);
                MoPubRewardedVideos.setRewardedVideoListener(MopubAdMgr.this);
                mInterstitial = new MoPubInterstitial(act, interstitial_ad);
                mInterstitial.setInterstitialAdListener(MopubAdMgr.this);
                // The listener is kept in a field so onDestroy can remove the same object from the
                // emitter.
                mImpressionListener = createImpressionsListener();
                ImpressionsEmitter.addListener(mImpressionListener);
            }
        });
    }

    /**
     * Builds the listener that reports each impression to Lua as payload|videoTag|interstitialTag.
     * For example, with no impression data, unit id abc and the default tags, Lua receives
     * abc|lobby_video|lobby_ads; with data, the payload is the pretty-printed JSON, which spans
     * several lines.
     */
    private ImpressionListener createImpressionsListener() {
        return new ImpressionListener() {
            @Override
            public void onImpression(final String adUnitId, final ImpressionData impressionData) {
                CCLog.e(TAG,"MopubAdMgr impression for adUnitId= " + adUnitId );
                if(impressionData == null){
                    mImpressionsList.addFirst("MopubAdMgr adUnitId= " + adUnitId
                            + "\ndata= " + null);
                    CCLog.e(TAG,"MopubAdMgr impression adUnitId= " + adUnitId
                            + "\ndata= " + null);
                    excLuaAdsRevenceCallbackId(adUnitId + "|" + video_ad_tag + "|" +inter_ad_tag);
                }
                else{
                    try {
                        // toString(2) indents the JSON by two spaces per level, and it can throw
                        // JSONException, which is why the block sits inside a try.
                        final String impressionJsonStr = impressionData.getJsonRepresentation().toString(2);

                        mImpressionsList.addFirst(impressionJsonStr);
                        excLuaAdsRevenceCallbackId(impressionJsonStr + "|" + video_ad_tag + "|" +inter_ad_tag);
                        CCLog.e(TAG,"MopubAdMgr impression impressionData= " + impressionJsonStr);
                    } catch (JSONException e) {
                        CCLog.e(TAG,"MopubAdMgr impression Can't format impression data.", e);
                    }
                }
            }
        };
    }

    /**
     * Only unhooks the impression listener; the interstitial and the rewarded video listener are
     * left as they are.
     */
    public void onDestroy() {
        //impression 监听
        if (mImpressionListener != null) {
            ImpressionsEmitter.removeListener(mImpressionListener);
        }
    }


    @Override
    public void onInitializationFinished() { //Listener for sdk
        // The flag is set here on the SDK callback thread so that getGDPRCheckInfo and setGrant
        // can work even before the posted runnable runs.
        is_sdk_inited = true;
        CCLog.e(TAG,"MopubAdMgr onInitializationFinished init finished:" + MoPub.isSdkInitialized());
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                is_sdk_inited = true;
                // The consent manager is queried on the main looper; the result is kept in
                // need_check because later calls from Lua depend on it.
                need_check = MoPub.getPersonalInformationManager().shouldShowConsentDialog();
                if(need_check){
                    CCLog.e(TAG,"check gdpr 1");
                    // Loading is asynchronous; the dialog is shown only from the
                    // onConsentDialogLoaded callback of the listener passed here.
                    MoPub.getPersonalInformationManager().loadConsentDialog(initDialogLoadListener());
                }
                else{
                    CCLog.e(TAG,"check gdpr 2");
                }
                CCLog.e(TAG,"check gdpr end");
            }
        });
    }

    //Listener that displays gdpr pop up
    private ConsentDialogListener initDialogLoadListener() {
        // A dialog that fails to load is only logged; need_check stays true, so Lua can still send
        // consent through setGrant.
        return new ConsentDialogListener() {
            @Override
            public void onConsentDialogLoaded() {
                if(MoPub.getPersonalInformationManager() != null) {
                    MoPub.getPersonalInformationManager().showConsentDialog();
                }
            }
            @Override
            public void onConsentDialogLoadFailed(final MoPubErrorCode errorCode) {
                CCLog.e(TAG,"Consent dialog failed to load.");
            }
        };
    }

    //used to set the Lua callback ids
    public static void setAdsHandler(final int _OpenSoundCallbackId,final int _StopSoundCallbackId,final int _AdsLoadedSuccCallbackId,final int _UpdateVideoStatusCodeCallbackId,final int _HideAdsCallbackId,final int _FailShowCallbackId,final int _FetchFailCallbackId,final int _AdsRevenueCallbackId,final int _AdsStatusCallbackId){
        // An id counts as registered only when it is greater than zero; passing 0 or a negative
        // value turns that callback off.
        OpenSoundCallbackId = _OpenSoundCallbackId;
        StopSoundCallbackId = _StopSoundCallbackId;
        AdsLoadedSuccCallbackId = _AdsLoadedSuccCallbackId;
        UpdateVideoStatusCodeCallbackId = _UpdateVideoStatusCodeCallbackId;
        HideAdsCallbackId = _HideAdsCallbackId;
        FailShowCallbackId = _FailShowCallbackId;
        FetchFailCallbackId = _FetchFailCallbackId;

        AdsRevenueCallbackId = _AdsRevenueCallbackId;

        AdsStatusCallbackId = _AdsStatusCallbackId;
    }

    public static void clearAllAdsId() {
        // Setting every id back to -1 makes each excLua helper stop posting new Lua calls, for
        // example before the Lua functions are released.
        OpenSoundCallbackId = -1;
        StopSoundCallbackId = -1;
        AdsLoadedSuccCallbackId = -1;
        UpdateVideoStatusCodeCallbackId = -1;
        HideAdsCallbackId = -1;
        FailShowCallbackId = -1;
        FetchFailCallbackId = -1;

        AdsRevenueCallbackId = -1;

        AdsStatusCallbackId = -1;
    }

    //Interstitial Ads
    public static void fetchAds(final String _inter_ad_tag) {
        CCLog.e(TAG,"MopubAdMgr fetchAds:::" + _inter_ad_tag);
        // The tag is stored before the UI-thread post, so a load failure reported later echoes the
        // most recent tag passed in.
        inter_ad_tag = _inter_ad_tag;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new load starts only when no interstitial is ready, and the FETCH status is
                // sent only when a load actually started.
                if(!mInterstitial.isReady()){
                    CCLog.e(TAG,"MopubAdMgr 插屏开始加载！");
                    mInterstitial.load();
                    excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_FETCH));
                }
            }
        });
    }

    //Rewarded Ads
    public static void fetchVideo(final String _video_ad_tag) {
        CCLog.e(TAG,"MopubAdMgr fetchVideo:::" + _video_ad_tag);
        video_ad_tag = _video_ad_tag;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When a video is already cached, no load is made and no REWARDED_VIDEO_FETCH
                // status is sent.
                boolean hasVideoAds = MoPubRewardedVideos.hasRewardedVideo(rewardedad_unit_id);
                CCLog.e(TAG,"fetchVideo hasRewardedVideo:" + hasVideoAds);
                if(!MoPubRewardedVideos.hasRewardedVideo(rewardedad_unit_id)) {
                    CCLog.e(TAG,"MopubAdMgr 激励视频加载中");
                    MoPubRewardedVideos.loadRewardedVideo(rewardedad_unit_id);
                    excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_FETCH));
                }
            }
        });
    }

    //show ad
    public static void showAd(final String _inter_ad_tag) {
        CCLog.e(TAG,"MopubAdMgr showAd:::" + _inter_ad_tag);
        inter_ad_tag = _inter_ad_tag;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    // When no interstitial is ready, nothing is shown and no failure callback
                    // reaches Lua; the caller should check isAdsLoaded first.
                    if(mInterstitial.isReady()){
                        CCLog.e(TAG,"MopubAdMgr Will show Interstitial ad");
                        mInterstitial.show();
                    }
                }
                catch (Exception e) {
                    CCLog.e(TAG,"MopubAdMgr showed error::",e);
                }
            }
        });
    }

    public static void showVideo(final String _video_ad_tag) {
        CCLog.e(TAG,"MopubAdMgr showVideo:::" + _video_ad_tag);
        video_ad_tag = _video_ad_tag;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean hasVideoAds = MoPubRewardedVideos.hasRewardedVideo(rewardedad_unit_id);
                    CCLog.e(TAG,"MopubAdMgr hasVideo::" + hasVideoAds);
                    // As with showAd, a missing video is silent; only exceptions thrown while
                    // checking or showing are logged.
                    if(MoPubRewardedVideos.hasRewardedVideo(rewardedad_unit_id)){
                        CCLog.e(TAG,"MopubAdMgr show rewardvideo ad is called");
                        MoPubRewardedVideos.showRewardedVideo(rewardedad_unit_id);
                    }
                }
                catch (Exception e) {
                    CCLog.e(TAG,"MopubAdMgr showVideo:" + e.getMessage());
                }
            }
        });
    }

    //Query If loaded success, return boolean string
    public static String isAdsLoaded(String _inter_ad_tag) {
        // Runs on the caller's thread and returns "1" or "0" as a string for the Lua bridge; the
        // tag is only logged.
        if (mInterstitial.isReady()){
            CCLog.e(TAG,"MopubAdMgr isAdsLoaded->true:::" + _inter_ad_tag);
            return "1";
        }
        CCLog.e(TAG,"MopubAdMgr isAdsLoaded->false:::" + _inter_ad_tag);
        return "0";
    }

    //Query If loaded success, return boolean string
    public static String isVideoLoaded(String _video_ad_tag) {
        boolean hasVideoAds = MoPubRewardedVideos.hasRewardedVideo(rewardedad_unit_id);
        CCLog.e(TAG,"MopubAdMgr isVideoLoaded:::" + _video_ad_tag + "::hasVideo::" + hasVideoAds);
        // Returns "1" when the SDK reports a rewarded video cached for the configured unit,
        // otherwise "0".
        if (MoPubRewardedVideos.hasRewardedVideo(rewardedad_unit_id)) return "1";
        return "0";
    }

    //Inter listener
    // Callbacks indicate that the interstitial has successfully loaded
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        CCLog.e(TAG,"MopubAdMgr 插屏加载完成!");
        // In the adType and ptype values, "0" stands for the interstitial and "1" for the rewarded
        // video, so Lua receives {"adType":"0"} here.
        excLuaAdsLoadedSuccCallbackId("0");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_LOADED));
    }
    // Called when the interstitial failed to load.
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        CCLog.e(TAG,"MopubAdMgr 插屏加载失败 onInterstitialFailed:" + errorCode);
        // A load failure is reported through the fail-show callback together with the last
        // interstitial tag.
        excLuaFailShowCallback(inter_ad_tag,"0");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_FAILED));
    }
    // Called when the interstitial is shown.
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        CCLog.e(TAG,"MopubAdMgr 插屏广告显示 onInterstitialShown");
        // Sound is stopped when the ad appears and turned back on with ptype "0" in
        // onInterstitialDismissed, so the two callbacks pair up.
        excLuaStopSoundCallbackId();
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_SHOWN));
    }
    // This will be called if the user clicks close on the interstitial.
    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        CCLog.e(TAG,"MopubAdMgr 插屏广告已经被销毁 onInterstitialDismissed");
        excLuaOpenSoundCallbackId("0");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_DISMISSED));
    }
    // Called when the user clicks on the Ad.
    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        CCLog.e(TAG,"MopubAdMgr onInterstitialClicked");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_CLICKED));
    }

    //Rewared listener
    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        CCLog.e(TAG,"MopubAdMgr 激励视频加载成功 onRewardedVideoLoadSuccess 1::" + adUnitId + "::" + rewardedad_unit_id);
        // Sends {"adType":"1"} so Lua can tell this apart from an interstitial load.
        excLuaAdsLoadedSuccCallbackId("1");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_LOAD_SUCCESS));
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        CCLog.e(TAG,"MopubAdMgr 激励视频加载失败 onRewardedVideoLoadFailure:" + errorCode);
        // Load failures and playback errors both use the fail-show callback with ptype "1", so Lua
        // cannot tell them apart from that callback alone.
        excLuaFailShowCallback(video_ad_tag,"1");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_LOAD_FAILURE));
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) { //The user has triggered the ad and the ad mediator has indicated that a video will be shown. 
        CCLog.e(TAG,"MopubAdMgr onRewardedVideoStarted");
        // Pairs with the sound-on call made in onRewardedVideoClosed.
        excLuaStopSoundCallbackId();
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_STARTED));
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        CCLog.e(TAG,"MopubAdMgr onRewardedVideoPlaybackError");
        excLuaFailShowCallback(video_ad_tag,"1");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_PLAYBACK_ERROR));
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        CCLog.e(TAG,"MopubAdMgr onRewardedVideoClosed");
        // state is "1" only if completion arrived before close. For example, after a reward of 10
        // labeled coins, Lua receives
        // {"adTag":"lobby_video","state":"1","amount":"10","currencyType":"coins"}; a later video
        // closed early sends state "0" with those same old amount and label.
        excLuaOpenSoundCallbackId("1");
        if (isRewardedVideoCompleted) {
            excLuaUpdateVideoStateCallbackId(video_ad_tag,"1",String.valueOf(rewardAmout),rewardCurrencyType);
        } else {
            excLuaUpdateVideoStateCallbackId(video_ad_tag,"0",String.valueOf(rewardAmout),rewardCurrencyType);
        }
        // Cleared after reporting so the next video starts as not completed.
        isRewardedVideoCompleted = false;
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_CLOSED));
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitId, MoPubReward reward) {
        CCLog.e(TAG,"MopubAdMgr onRewardedVideoCompleted");
        isRewardedVideoCompleted = true;
        // Saves the reward for onRewardedVideoClosed, which is where the game is told about it.
        rewardAmout = reward.getAmount();
        rewardCurrencyType = reward.getLabel();
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_COMPLETED));
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
        CCLog.e(TAG,"MopubAdMgr onRewardedVideoClicked");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_CLICKED));
    }

    //request gdpr status, return string
    public static String getGDPRCheckInfo() {
        // Returns "2" while the SDK is not initialized or GDPR applicability is unknown, "1" when
        // GDPR applies and the consent dialog was needed, and "0" in all other cases.
        if(!is_sdk_inited) return "2";
        Boolean applies = MoPub.getPersonalInformationManager().gdprApplies();
        if(applies == null) return "2";
        else if(applies && need_check) return "1";
        else return "0";
    }

    public static void setGrant(int _gdpr_grant) {
        // Does nothing before initialization or when no consent dialog was needed, so calls made
        // too early are dropped.
        if(!is_sdk_inited) return ;
        if(!need_check) return;
        // Only 1 grants consent; any other value revokes it.
        if(_gdpr_grant == 1) gdpr_grant = true;
        else gdpr_grant = false;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(gdpr_grant) {
                        MoPub.getPersonalInformationManager().grantConsent();
                    }
                    else MoPub.getPersonalInformationManager().revokeConsent();
                } catch (Exception e) {
                    CCLog.e(TAG,"MopubAdMgr setGrant::",e);
                }
            }
        });
    }

    //ads loaded success callback
    private static void excLuaAdsLoadedSuccCallbackId(final String adType) {
        final String result;
        // The JSON is built on the calling thread and captured as a final string, so the GL-thread
        // runnable only passes it on.
        JSONObject params = new JSONObject();
        try {
            params.put("adType",adType);
        } catch (JSONException e) {
            CCLog.e(TAG,e.getMessage(),e);
        }
        result = params.toString();
        // The id is checked here, but the runnable reads the static field again when it runs on
        // the GL thread.
        if (AdsLoadedSuccCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    org.cocos2dx.lib.Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AdsLoadedSuccCallbackId, result);
                }
            });
        }
    }

    //show ad failed callback
    private static void excLuaFailShowCallback(final String adTag,final String ptype) {
        final String result;
        JSONObject params = new JSONObject();
        try {
            params.put("adTag",adTag);
            params.put("ptype",ptype);
        } catch (JSONException e) {
            CCLog.e(TAG,e.getMessage(),e);
        }
        result = params.toString();
        if (FailShowCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    org.cocos2dx.lib.Cocos2dxLuaJavaBridge.callLuaFunctionWithString(FailShowCallbackId, result);
                }
            });
        }
    }

    //Open Sound
    private static void excLuaOpenSoundCallbackId(final String ptype) {
        final String result;
        JSONObject params = new JSONObject();
        try {
            params.put("ptype",ptype);
        } catch (JSONException e) {
            CCLog.e(TAG,e.getMessage(),e);
        }
        result = params.toString();
        // ptype "0" follows an interstitial and "1" follows a rewarded video.
        if (OpenSoundCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    org.cocos2dx.lib.Cocos2dxLuaJavaBridge.callLuaFunctionWithString(OpenSoundCallbackId, result);
                }
            });
        }
    }

    //Stop Sound
    private static void excLuaStopSoundCallbackId() {
        if (StopSoundCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The stop-sound callback gets an empty string, since it carries no payload.
                    org.cocos2dx.lib.Cocos2dxLuaJavaBridge.callLuaFunctionWithString(StopSoundCallbackId, "");
                }
            });
        }
    }

    //Update Video Status
    private static void excLuaUpdateVideoStateCallbackId(final String adTag, final String state, final String amount, final String currencyType) {

        final String result;
        JSONObject params = new JSONObject();
        try {
            params.put("adTag",adTag);
            params.put("state",state);
            params.put("amount",amount);
            params.put("currencyType",currencyType);
        } catch (JSONException e) {
            CCLog.e(TAG,e.getMessage(),e);
        }
        // amount arrives already turned into a string, so Lua receives it as a JSON string and not
        // a number.
        result = params.toString();
        if (UpdateVideoStatusCodeCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    org.cocos2dx.lib.Cocos2dxLuaJavaBridge.callLuaFunctionWithString(UpdateVideoStatusCodeCallbackId, result);
                }
            });
        }
    }

    //Mopub ad revenue, called on each impression
    private static void excLuaAdsRevenceCallbackId(final String revenueJsonStr) {
        // Forwards the string unchanged, so what Lua receives is whatever
        // createImpressionsListener built, with the tags appended.
        if (AdsRevenueCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    org.cocos2dx.lib.Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AdsRevenueCallbackId, revenueJsonStr);
                }
            });
        }
    }

    public static void testAds() {
        // Only writes a log line; it does not touch any ad state.
        CCLog.e(TAG,"MopubAdMgr testAds-->");
    }

    //get string based on strName
    protected static String getString(Context context, String name) {
        // Finds the string by resource name in the app package; when the name is missing,
        // getIdentifier returns 0, Context.getString throws, and the method returns null, which
        // then becomes the ad unit id.
        try {
            Resources res = context.getResources();
            String pkName = context.getPackageName();
            int resId = res.getIdentifier(name, "string", pkName);
            String value = context.getString(resId);
            return value;
        } catch (Exception e) {
            CCLog.e(TAG,"MopubAdMgr::getString:::", e);
        }
        return null;
    }

    private static String getAdsStatusJsonStr(AdsStatus adsStatus) {
        // For example, INTERSTITIAL_LOADED becomes {"adsStatus":"INTERSTITIAL_LOADED"}; on an
        // exception it returns null, and excLuaAdsStatusCallbackId would pass that null on to Lua.
        JSONObject jsonObject = new JSONObject();
        String result = "";
        try {
            jsonObject.put("adsStatus", adsStatus.name());
            result = jsonObject.toString();
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    private static void excLuaAdsStatusCallbackId(final String jsonStr) {
        // This is the one callback that receives every status event, so Lua can follow the whole
        // ad lifecycle from it alone.
        if (AdsStatusCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    org.cocos2dx.lib.Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AdsStatusCallbackId, jsonStr);
                }
            });
        }
    }

    //------------------------------------------network--------------------------------------------------------------

    //modify related-network if neessary
    private void initAllMediations(Activity activity) {
        // Starts IronSource in demand-only mode for both rewarded video and interstitial units,
        // using the same app key that updateNetworkConfigurationSettings passes to the MoPub
        // adapter.
        IronSource.AD_UNIT[] mInitAdUnitsDemandOnly = {
            IronSource.AD_UNIT.REWARDED_VIDEO,
            IronSource.AD_UNIT.INTERSTITIAL,
        };
        IronSource.initISDemandOnly(activity,IRONSOURCE_APPKEY, mInitAdUnitsDemandOnly);
    }

    /**
     * Registers the IronSource adapter's settings with the builder under the adapter class's fully
     * qualified name, which is how the mediated network configuration is keyed.
     */
    private void updateNetworkConfigurationSettings(SdkConfiguration.Builder builder) {
                /*
                    ironsource adapter
                 */
        final Map<String, String> ironSourceNetworkConfigurations = new HashMap<>();
        ironSourceNetworkConfigurations.put("\u200bapplicationKey\u200b", IRONSOURCE_APPKEY);
        final Class<?> ironSourceAdapterConfigClass = IronSourceAdapterConfiguration.class;
        builder.withMediatedNetworkConfiguration(ironSourceAdapterConfigClass.getName(), ironSourceNetworkConfigurations);
    }


}
