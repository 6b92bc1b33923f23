/*
 * Sends app events to Firebase Analytics from the game side. init stores the activity, creates the
 * shared FirebaseAnalytics object once, turns collection on and logs app_open; the static methods
 * then read those same static fields. The three event methods build a Bundle from named slots on
 * the caller's thread, then post the actual logEvent call to the activity's UI thread. There, a
 * non-empty value7 is also set as the Firebase user id before the event is logged. init must run
 * first: until then firebaseAnalytics is null and, with mActivity null, the event methods build a
 * bundle but never send it.
 */
package com.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.CCLog;

import org.cocos2dx.lua.MainActivity;

/**
 * Holds no per-instance state; every field is static, so the singleton and the static methods
 * share one analytics object and one activity.
 */
public class FbAnalyticsMgr {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile FbAnalyticsMgr instance;
    /**
     * Set by init and needed by every event method to reach the UI thread; while null, events are
     * dropped.
     */
    private static MainActivity mActivity;

    /**
     * Starts true and is overwritten only by the first init that creates the analytics object.
     */
    private static boolean isGooglePlayServiceAvailable_ = true;


    /**
     * Checks without locking on the fast path and checks again under the class lock, so two
     * threads racing here still create only one instance.
     */
    public static FbAnalyticsMgr getInstance() {
        if(instance == null){
            synchronized(FbAnalyticsMgr.class){
                if(instance == null){
                    instance = new FbAnalyticsMgr();
                }
            }
        }
        return instance;
    }
    /**
     * Shared by all event methods; null until init, and after that it is never replaced.
     */
    private static FirebaseAnalytics firebaseAnalytics=null;
    /**
     * Only the first call does the setup, because the whole block is guarded by firebaseAnalytics
     * being null. Later calls replace mActivity but keep the first gpsAvailable value and do not
     * log app_open again.
     */
    public void init(MainActivity context, boolean gpsAvailable) {
        mActivity = context;
        if(firebaseAnalytics==null){
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            isGooglePlayServiceAvailable_ = gpsAvailable;
            CCLog.e("KeyHash:", "FirebaseAnalytics 初始化完成");
            // Must follow the getInstance call above, since appOpenEvent dereferences
            // firebaseAnalytics directly.
            appOpenEvent();
        }
    }

    /**
     * Logs on the calling thread rather than the UI thread, and assumes init has already set
     * firebaseAnalytics.
     */
    public void appOpenEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("origin", "MainActivity");
        firebaseAnalytics.logEvent("app_open", bundle);
    }


    /**
     * Unlike the other event methods, this logs at once on the caller's thread without the
     * mActivity check. It also puts all three values even when they are null or empty, so it needs
     * firebaseAnalytics to be set already.
     */
    public static void logSignUpEvent(String id, String name,String newer) {

        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        bundle.putString("isNewer",newer);

        firebaseAnalytics.logEvent("sign_up", bundle);
    }


    private static String authorizedEntity = "";
    public static Context context;

    /**
     * Builds the bundle only from the seven string pairs and the two int slots. For example,
     * evtName "level_up", key1 "level", value1 "5", ip1 "coins", iv1 20 and the other names empty
     * gives level="5", coins=20.
     */
    public static void  logEventFuncExt(String evtName, String key1, String value1, String key2, String value2,
                                        String key3, String value3, String key4, String value4,
                                        String key5, String value5, String key6, String value6,
                                        String key7, String value7, String ip1, String ip2,String dp1,String dp2,String lp1,String lp2,int iv1,int iv2){
        // The dump runs only when CCLog.DEBUG is on, and prints every argument whether or not it
        // ends up in the bundle.
        if (CCLog.DEBUG) {
            CCLog.e("KeyHash:","logEventFunc:::::::::::::::::::::::::::::::");
            CCLog.e("KeyHash:", ">>logEventFunc evtName:" + evtName);
            CCLog.e("KeyHash:", ">>logEventFunc p1:" + key1);
            CCLog.e("KeyHash:", ">>logEventFunc v1:" + value1);
            CCLog.e("KeyHash:", ">>logEventFunc p2:" + key2);
            CCLog.e("KeyHash:", ">>logEventFunc v2:" + value2);
            CCLog.e("KeyHash:", ">>logEventFunc p3:" + key3);
            CCLog.e("KeyHash:", ">>logEventFunc v3:" + value3);
            CCLog.e("KeyHash:", ">>logEventFunc p4:" + key4);
            CCLog.e("KeyHash:", ">>logEventFunc v4:" + value4);
            CCLog.e("KeyHash:", ">>logEventFunc p5:" + key5);
            CCLog.e("KeyHash:", ">>logEventFunc v5:" + value5);
            CCLog.e("KeyHash:", ">>logEventFunc p6:" + key6);
            CCLog.e("KeyHash:", ">>logEventFunc v6:" + value6);
            CCLog.e("KeyHash:", ">>logEventFunc p7:" + key7);
            CCLog.e("KeyHash:", ">>logEventFunc v7:" + value7);
            CCLog.e("KeyHash:", ">>logEventFunc ip1:" + ip1);
            CCLog.e("KeyHash:", ">>logEventFunc ip2:" + ip2);
            CCLog.e("KeyHash:",">>logEventFunc dp1:" + dp1);
            CCLog.e("KeyHash:",">>logEventFunc dp2:" + dp2);
            CCLog.e("KeyHash:", ">>logEventFunc lp1:" + lp1);
            CCLog.e("KeyHash:",">>logEventFunc lp2:" + lp2);
            CCLog.e("KeyHash:",">>logEventFunc iv1:" + iv1);
            CCLog.e("KeyHash:",">>logEventFunc iv2:" + iv2);
        }


        Bundle bundle = new Bundle();
        // An empty key leaves its slot out.
        if (!"".equals(key1))
            bundle.putString(key1, value1);
        if (!"".equals(key2))
            bundle.putString(key2, value2);
        if (!"".equals(key3))
            bundle.putString(key3, value3);
        if (!"".equals(key4))
            bundle.putString(key4, value4);
        if (!"".equals(key5))
            bundle.putString(key5, value5);
        if (!"".equals(key6))
            bundle.putString(key6, value6);
        if (!"".equals(key7))
            bundle.putString(key7, value7);
        // An int slot is added whenever its name is non-empty, so an iv value of 0 is still sent.
        if(!"".equals(ip1))
            bundle.putInt(ip1,iv1);
        if(!"".equals(ip2))
            bundle.putInt(ip2,iv2);

        // The bundle is finished before posting, so the runnable only reads it. With no activity,
        // nothing is logged and no error is raised.
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // value7 doubles as the user id whether or not key7 is empty; a null or
                        // empty value7 leaves the current user id unchanged.
                        if(value7!=null && !value7.isEmpty())
                        {
                            firebaseAnalytics.setUserId(value7);
                            CCLog.e("KeyHash:" ,  ">>logEventFunc userId>>>>>"+value7);
                        }
                        firebaseAnalytics.logEvent(evtName, bundle);
                    } catch (Exception e) {
                        // Any exception from setUserId or logEvent, including one caused by init
                        // never having run, is logged here and not rethrown to the caller.
                        CCLog.e("FbAnalyticsMgr", "FbAnalyticsMgr [logEventFunc] failed! error: " + e.getMessage());
                    }
                }
            });
        }
    }



    /**
     * The fullest variant, with seven string pairs and two named slots each for int, double and
     * long. A slot is included only when its name is non-empty. For example, dp1 "price" with dv1
     * 9.5 and lp1 "ts" with lv1 1000 adds price=9.5 and ts=1000L.
     */
    public static void logEventFunc(String evtName, String key1, String value1, String key2, String value2,
                                    String key3, String value3, String key4, String value4,
                                    String key5, String value5, String key6, String value6,
                                    String key7, String value7, String ip1, String ip2,String dp1,String dp2,String lp1,String lp2,
                                    int iv1,int iv2,double dv1,double dv2,long lv1,long lv2) {
        if (CCLog.DEBUG) {
            CCLog.e("KeyHash:", "::::::::::::::::::::::::::::::::::");
            CCLog.e("KeyHash:", ">logEventFunc evtName:" + evtName);
            CCLog.e("KeyHash:", ">logEventFunc p1:" + key1);
            CCLog.e("KeyHash:", ">logEventFunc v1:" + value1);
            CCLog.e("KeyHash:", ">logEventFunc p2:" + key2);
            CCLog.e("KeyHash:", ">logEventFunc v2:" + value2);
            CCLog.e("KeyHash:", ">logEventFunc p3:" + key3);
            CCLog.e("KeyHash:", ">logEventFunc v3:" + value3);
            CCLog.e("KeyHash:", ">logEventFunc p4:" + key4);
            CCLog.e("KeyHash:", ">logEventFunc v4:" + value4);
            CCLog.e("KeyHash:", ">logEventFunc p5:" + key5);
            CCLog.e("KeyHash:", ">logEventFunc v5:" + value5);
            CCLog.e("KeyHash:", ">logEventFunc p6:" + key6);
            CCLog.e("KeyHash:", ">logEventFunc v6:" + value6);
            CCLog.e("KeyHash:", ">logEventFunc p7:" + key7);
            CCLog.e("KeyHash:", ">logEventFunc v7:" + value7);
            CCLog.e("KeyHash:", ">logEventFunc ip1:" + ip1);
            CCLog.e("KeyHash:", ">logEventFunc ip2:" + ip2);
            CCLog.e("KeyHash:",">logEventFunc dp1:" + dp1);
            CCLog.e("KeyHash:",">logEventFunc dp2:" + dp2);
            CCLog.e("KeyHash:", ">logEventFunc lp1:" + lp1);
            CCLog.e("KeyHash:",">logEventFunc lp2:" + lp2);
            CCLog.e("KeyHash:",">logEventFunc iv1:" + iv1);
            CCLog.e("KeyHash:",">logEventFunc iv2:" + iv2);
            CCLog.e("KeyHash:","logEventFunc dv1:" + dv1);
            CCLog.e("KeyHash:","logEventFunc dv2:" + dv2);
            CCLog.e("KeyHash:", ">logEventFunc lv1:" + lv1);
            CCLog.e("KeyHash:", ">logEventFunc lv2:" + lv2);
        }


        // A null key passes the empty-string check, because "".equals(null) is false, so it
        // reaches putString unchanged.
        Bundle bundle = new Bundle();
        if (!"".equals(key1))
            bundle.putString(key1, value1);
        if (!"".equals(key2))
            bundle.putString(key2, value2);
        if (!"".equals(key3))
            bundle.putString(key3, value3);
        if (!"".equals(key4))
            bundle.putString(key4, value4);
        if (!"".equals(key5))
            bundle.putString(key5, value5);
        if (!"".equals(key6))
            bundle.putString(key6, value6);
        if (!"".equals(key7))
            bundle.putString(key7, value7);
        // Each typed value is added only when its name is not empty; iv, dv and lv values are
        // sent even when zero.
        if (!"".equals(dp1))
            bundle.putDouble(dp1,dv1);
        if (!"".equals(dp2))
            bundle.putDouble(dp2,dv2);
        if(!"".equals(ip1))
            bundle.putInt(ip1,iv1);
        if(!"".equals(ip2))
            bundle.putInt(ip2,iv2);
        if (!"".equals(lp1))
            bundle.putLong(lp1,lv1);
        if (!"".equals(lp2))
            bundle.putLong(lp2,lv2);

        // The same UI-thread hand-off as in logEventFuncExt: the event is lost silently when
        // mActivity is null.
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If both value7 and evtName are set, the user id is applied first, so
                        // this event is already attributed to it.
                        if(value7!=null && !value7.isEmpty())
                        {
                            firebaseAnalytics.setUserId(value7);
                            Log.e("KeyHash:" ,  ">logEventFunc userId>>>>>"+value7);
                        }
                        firebaseAnalytics.logEvent(evtName, bundle);
                    } catch (Exception e) {
                        CCLog.e("FbAnalyticsMgr", "FbAnalyticsMgr [logEventFunc] failed! error: " + e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Takes float and int values for the double and long slots. Each name is checked with
     * length(), so only ip2 may be passed as null. Debug output is printed per slot, and only for
     * the slots actually added.
     */
    public static void  logEventFuncExtent(String evtName, String key1, String value1, String key2, String value2,
                                           String key3, String value3, String key4, String value4,
                                           String key5, String value5, String key6, String value6,
                                           String key7, String value7, String ip1, String ip2, String dp1, String dp2,
                                           String lp1, String lp2, int iv1, int iv2, float dv1, float dv2,
                                           int lv1, int lv2){
        if (CCLog.DEBUG) {
            CCLog.e("KeyHash:","logEventFuncExtent::::::::::::::::::::::::::::::::::");
            CCLog.e("KeyHash:", ">logEventFuncExtent evtName:" + evtName);
        }


        Bundle bundle = new Bundle();
        // An empty key is skipped, but a null key throws here; only ip2 is checked for null.
        if (key1.length()>0)
        {
            bundle.putString(key1, value1);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent p1:" + key1);
                CCLog.e("KeyHash:", ">logEventFuncExtent v1:" + value1);
            }
        }
        if (key2.length()>0)
        {
            bundle.putString(key2, value2);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent p2:" + key2);
                CCLog.e("KeyHash:", ">logEventFuncExtent v2:" + value2);
            }
        }
        if (key3.length()>0)
        {
            bundle.putString(key3, value3);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent p3:" + key3);
                CCLog.e("KeyHash:", ">logEventFuncExtent v3:" + value3);
            }
        }
        if (key4.length()>0)
        {
            bundle.putString(key4, value4);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent p4:" + key4);
                CCLog.e("KeyHash:", ">logEventFuncExtent v4:" + value4);
            }
        }
        if (key5.length()>0)
        {
            bundle.putString(key5, value5);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent p5:" + key5);
                CCLog.e("KeyHash:", ">logEventFuncExtent v5:" + value5);
            }
        }
        if (key6.length()>0)
        {
            bundle.putString(key6, value6);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent p6:" + key6);
                CCLog.e("KeyHash:", ">logEventFuncExtent v6:" + value6);
            }
        }
        if (key7.length()>0)
        {
            bundle.putString(key7, value7);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent p7:" + key7);
                CCLog.e("KeyHash:", ">logEventFuncExtent v7:" + value7);
            }
        }
        // A float dv is widened to double by putDouble, so 1.1f arrives as about
        // 1.100000023841858, not exactly 1.1.
        if (dp1.length()>0)
        {
            bundle.putDouble(dp1, dv1);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent dp1:" + dp1);
                CCLog.e("KeyHash:", ">logEventFuncExtent dv1:" + dv1);
            }
        }
        if (dp2.length()>0)
        {
            bundle.putDouble(dp2, dv2);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent dp2:" + dp2);
                CCLog.e("KeyHash:", ">logEventFuncExtent dv2:" + dv2);
            }
        }
        if(ip1.length()>0)
        {
            bundle.putInt(ip1, iv1);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent ip1:" + ip1);
                CCLog.e("KeyHash:", ">logEventFuncExtent iv1:" + iv1);
            }
        }
        if(ip2!=null && ip2.length()>0)
        {
            bundle.putInt(ip2, iv2);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent ip2:" + ip2);
                CCLog.e("KeyHash:", ">logEventFuncExtent iv2:" + iv2);
            }
        }
        // lv1 and lv2 are int in this variant, so the lp slots are stored with putInt rather than
        // putLong.
        if (lp1.length()>0)
        {
            bundle.putInt(lp1, lv1);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent lp1:" + lp1);
                CCLog.e("KeyHash:", ">logEventFuncExtent lv1:" + lv1);
            }
        }
        if (lp2.length()>0)
        {
            bundle.putInt(lp2, lv2);
            if (CCLog.DEBUG)
            {
                CCLog.e("KeyHash:", ">logEventFuncExtent lp2:" + lp2);
                CCLog.e("KeyHash:", ">logEventFuncExtent lv2:" + lv2);
            }
        }

        // The bundle and evtName are captured by the runnable and used later on the UI thread,
        // after this method has returned.
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(value7!=null && !value7.isEmpty())
                        {
                            firebaseAnalytics.setUserId(value7);
                            CCLog.e("KeyHash:" ,  ">logEventFuncExtent userId>>>>>"+value7);
                        }
                        firebaseAnalytics.logEvent(evtName, bundle);
                    } catch (Exception e) {
                        CCLog.e("FbAnalyticsMgr", "FbAnalyticsMgr [logEventFuncExtent] failed! error: " + e.getMessage());
                    }
                }
            });
        }
    }
}
