/*
 * Connects game-side calls to the AIHelpSupport support SDK. A lazily created singleton
 * initializes the SDK with the Application. Static methods switch the SDK language or open its
 * support screen. Those static methods all read the MainActivity stored by setMainActivity, so
 * that call must come before any of them. They hop onto the UI thread with runOnUiThread, or onto
 * the GL thread with runOnGLThread, before touching the SDK. The Ext variants first push a
 * UserConfig built from the uid and purchase figures through updateUserInfo and then show the
 * screen, so the support session carries that data.
 */
package com.helpshift;

import android.app.Application;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.lua.MainActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpshiftMgr {
    private static String TAG = "HelpshiftMgr";
    /**
     * Shared by every static method; it stays null until setMainActivity is called.
     */
    private static MainActivity activity;
    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile HelpshiftMgr instance = null;

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static HelpshiftMgr getInstance() {
        if (instance == null) {
            synchronized (HelpshiftMgr.class) {
                if (instance == null) {
                    instance = new HelpshiftMgr();
                }
            }
        }

        return instance;
    }

    /**
     * Initializes the SDK with a fixed domain, app id and "en" as the starting language. Any
     * exception from initialize is caught and ignored, so the listener below is still registered.
     */
    public void init(Application application) {
        Log.e(TAG, "init helpshift++++");
        try {
            AIHelpSupport.initialize(application, "support-domain.example", "YOUR_AIHELP_APP_ID", "en");
        } catch (Exception e) {

        }
        // The listener only logs the event name and leaves the Acknowledgment unused.
        AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String eventName, Acknowledgment ack) {
                // Logs the initialization event
                Log.e(TAG, eventName);
            }
        });


    }

    /**
     * Writes the static field, so the activity is shared by all callers whichever instance is
     * used.
     */
    public void setMainActivity(MainActivity activity) {
        HelpshiftMgr.activity = activity;
    }


    /**
     * The code "tw" selects the SDK locale "zh-TW", and any other non-null code, e.g. "fr",
     * selects "en". A null code leaves the language as it is. The update is posted to the UI
     * thread.
     */
    public static void setLanguage(String type) {
        if (type != null){
            if(type.equals("tw")){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            AIHelpSupport.updateSDKLanguage("zh-TW");
                        }
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AIHelpSupport.updateSDKLanguage("en");
                    }
                });
            }
        }
    }

    /**
     * Shows the conversation(chat) screen to the user.
     */

    public static void showConversation(){
        // Opens the SDK's default support entry for the fixed app id on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                        AIHelpSupport.show("YOUR_AIHELP_APP_ID");
                }
            }
        });
    }

    /**
     * Shows the FAQs screen to the user.
     */
    public static void showFAQs() {
        // Makes the same show call as showConversation, so both methods open the same screen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    AIHelpSupport.show("YOUR_AIHELP_APP_ID");
                }
            }
        });
    }

    /**
     * Does nothing when no activity is set. The purchase figures go into a map under
     * "customIssueFields" next to fixed tags. The whole map is then turned into text with
     * String.valueOf, so the custom data is in Java's {key=value} map form rather than the JSON
     * that showFAQsExt sends. Key order follows HashMap iteration.
     */
    public static void showConversationExt(int uid ,int purchaseCount,float totalPurchase){
        if (activity != null) {
            Log.e(TAG,"uid:::"+uid);
            Log.e(TAG,"total_purCnt:::"+purchaseCount);
            Log.e(TAG,"total_pur:::"+totalPurchase);
            Map<String, Object> config = new HashMap<>();
            config.put("tags", Arrays.asList("feedback", "paid user"));
            Map<String, Object> customIssue = new HashMap<>();
            customIssue.put("uid", uid);
            customIssue.put("total_pur",totalPurchase);
            customIssue.put("total_purCnt",purchaseCount);
            config.put("customIssueFields", customIssue);
            // The user update and the show call run together on the GL thread, so the SDK sees the
            // new user info before the screen opens.
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Update the user info of AIHelpSupport
                    UserConfig userConfig = new UserConfig.Builder()
                            .setServerId(String.valueOf(uid))
                            .setUserTags("feedback")
                            .setCustomData(String.valueOf(config))
                            .build();

                    AIHelpSupport.updateUserInfo(userConfig);
                    AIHelpSupport.show("YOUR_AIHELP_APP_ID");
                }
            });
        }
    }
    /**
     * Builds the same three figures as a JSONObject, so uid 42, count 3 and total 2.5 give
     * {"uid":42,"total_pur":2.5,"total_purCnt":3}. A JSONException from put reaches the caller
     * before anything is posted.
     */
    public static void showFAQsExt(int uid ,int purchaseCount,float totalPurchase) throws JSONException {
        if (activity != null) {
            Log.e(TAG,"uid:::"+uid);
            Log.e(TAG,"total_purCnt:::"+purchaseCount);
            Log.e(TAG,"total_pur:::"+totalPurchase);

            final JSONObject customData = new JSONObject();
            customData.put("uid", uid);
            customData.put("total_pur", totalPurchase);
            customData.put("total_purCnt", purchaseCount);

            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Update the user info of AIHelpSupport
                    UserConfig userConfig = new UserConfig.Builder()
                            .setServerId(String.valueOf(uid))
                            .setUserTags("feedback")
                            .setCustomData(customData.toString())
                            .build();

                    AIHelpSupport.updateUserInfo(userConfig);
                    // Unlike the other show calls, this one opens the entrance with id "E001"
                    // through an ApiConfig instead of the app-id overload.
                    AIHelpSupport.show(new ApiConfig.Builder()
                            .setEntranceId("E001")
                            .build());
                }
            });

        }
    }
}
