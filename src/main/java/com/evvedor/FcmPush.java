/*
 * Static bridge between Firebase and Lua that hands the FCM token and a network-state string to
 * Lua callbacks. Values are first stored on MainActivity fields. When a Lua function id is
 * registered, refresh calls replay the stored value. Each Lua call is queued onto the Cocos2d-x GL
 * thread of the activity given to init. The token callback is used once and released, while the
 * network callback stays registered and is called on every push.
 */
package com.evvedor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.utils.CCLog;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.MainActivity;

public class FcmPush {
    /**
     * Activity whose runOnGLThread executes every Lua callback. init must run before any push that
     * reaches a registered callback.
     */
    private static MainActivity STATIC_REF;
    private static final String TAG = "slots_FCM";
    private static String authorizedEntity = "";
    /**
     * Gates token delivery and unRegister. It keeps its initial true until init assigns it.
     */
    private static boolean isGooglePlayServiceAvailable_ = true;
    //-------------------------------------Lua 回调的id参数--------------------------------
    private static int fcmTokenCallbackId = -1;
    /**
     * Lua function id for network-state callbacks; -1 means none is registered.
     */
    private static int netWorkStateCallbackId = -1;
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by FcmIDServiceExt.onNewToken to choose between pushing the token to Lua and storing it
     * on MainActivity.
     */
    public static boolean isReceiveLuaNotify = false; //是否接收Lua的通知


    /**
     * The availability flag is assigned after the two refresh calls, so those calls still see its
     * previous value. isReceiveLuaNotify becomes true even when Play Services is unavailable.
     */
    public static void init(MainActivity activity, final boolean isGooglePlayServiceAvailable) {
        STATIC_REF = activity;
        if(isGooglePlayServiceAvailable) {
            CCLog.e("KeyHash:", "FCM FirebaseAPP初始化开始！");
            FirebaseApp.initializeApp(activity);
            refreshFCMTokenToLua();

            refreshNetWorkToLua();
            FcmPush.isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable;
        }else{
            FcmPush.isGooglePlayServiceAvailable_ = false;
            CCLog.e("KeyHash:", "FCM FirebaseAPP初始化失败！");
        }
        isReceiveLuaNotify = true; //设置回调 Lua
    }

    /**
     * Both Firebase calls are made only when Play Services was reported available. An IOException
     * from either is swallowed, and if deleteInstanceId throws, deleteToken is skipped.
     */
    public static void unRegister() {
        if (isGooglePlayServiceAvailable_) {
            try {
                final FirebaseApp firebaseApp = FirebaseApp.getInstance();
                FirebaseInstanceId.getInstance(firebaseApp).deleteInstanceId();
                FirebaseInstanceId.getInstance(firebaseApp).deleteToken(authorizedEntity, "GCM");
            } catch (IOException e) {

            }

        }
    }

    /**
     * Releases any previously held Lua function before storing the new id, then immediately
     * replays a token already stored on MainActivity.
     */
    public static void getOnFCMTokenCallback(int luaCbId) {
        CCLog.e("slots_FCM", "FCM setFCMTokenCallback " + luaCbId);
        if (fcmTokenCallbackId != -1) {
            CCLog.e("slots_FCM", "FCM release lua function " + fcmTokenCallbackId);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(fcmTokenCallbackId);
        }
        fcmTokenCallbackId = luaCbId;
        refreshFCMTokenToLua();
    }

    /**
     * The token is stored even when no callback is waiting, so a later registration can receive
     * it. An empty token is stored but never sent to Lua.
     */
    public static void pushFCMTokenToLua(final String tokenStr) {
        if(isGooglePlayServiceAvailable_) {
            MainActivity.fcmToken = tokenStr;
            if (!"".equals(tokenStr) && fcmTokenCallbackId != -1) {
                final int callbackId = fcmTokenCallbackId;
                // The callback is released after one call, so later pushes wait until Lua
                // registers again.
                fcmTokenCallbackId = -1;
                // Lua functions are called on the Cocos2d-x GL thread, not on the Firebase or UI
                // thread that produced the token.
                STATIC_REF.runOnGLThread(new Runnable() {
                    public void run() {

                        // call lua function which is registered in setFCMTokenCallback
                        // then release the function
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId, tokenStr);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackId);
                        CCLog.e(TAG, "FCM pushFCMTokenToLua:: " + tokenStr);
                    }
                });
            }
        }
    }

    /**
     * Same replace-and-release pattern as the token callback, followed by a replay of the last
     * stored network string.
     */
    public static void getOnNetWorkCallback(int luaCbId) {
        CCLog.e("slots_FCM", "FCM setNetWorkCallback " + luaCbId);
        if (netWorkStateCallbackId != -1) {
            CCLog.e("slots_FCM", "FCM release lua function " + netWorkStateCallbackId);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(netWorkStateCallbackId);
        }
        netWorkStateCallbackId = luaCbId;
        refreshNetWorkToLua();
    }


    /**
     * Unlike the token path, the callback id is not cleared, so Lua is called on every non-empty
     * update. The runnable reads netWorkStateCallbackId when it runs, so a callback registered in
     * between receives the string.
     */
    public static void pushNetWorkStrToLua(final String str) {
        MainActivity.networkStateStr = str;
        if (!"".equals(str) && netWorkStateCallbackId != -1) {
            STATIC_REF.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(netWorkStateCallbackId, str);
                    Log.e(TAG, "FCM pushNetWorkStrToLua:: " + str);
                }
            });
        }
    }

    /**
     * Forwards the stored token only when it is not empty.
     */
    public static void refreshFCMTokenToLua() {
        CCLog.d(TAG, "FCM refreshFCMTokenToLua ");
        if (!"".equals(MainActivity.fcmToken)) FcmPush.pushFCMTokenToLua(MainActivity.fcmToken);
    }

    public static void refreshNetWorkToLua() {
        CCLog.e(TAG, "FCM refreshNetWorkToLua ");
        if (!"".equals(MainActivity.networkStateStr))
            FcmPush.pushNetWorkStrToLua(MainActivity.networkStateStr);
    }


    public static void testCode() {
        CCLog.e(TAG, "FcmPush-->testCode~");
    }


    private static void runOnMainthread(Runnable runnable, int delay) {
        sHandler.postDelayed(runnable, delay);
    }

    public static native void onFetchFcmTokenC(String token);
    // network state change
    public static native void onNetWorkChangeC(String token);
}
