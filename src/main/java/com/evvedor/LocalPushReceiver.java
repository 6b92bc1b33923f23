/*
 * Receives the broadcast fired by LocalAlarmManager's alarm and shows it as a notification through
 * MainActivity.mNotificationUtils, using the id and texts carried in the intent extras.
 */
package com.evvedor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.CCLog;

import org.cocos2dx.lua.MainActivity;

public class LocalPushReceiver extends BroadcastReceiver {


    private NotificationManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives id 0 and null strings. These values come from the extras written
        // in LocalAlarmManager.addAlarmExt.
        int noticeId = intent.getIntExtra("noticeId", 0);
        String contentTitle = intent.getStringExtra("contentTitle");
        String contentText = intent.getStringExtra("contentText");
        String subText = intent.getStringExtra("subText");
        try {
            // If MainActivity has not set mNotificationUtils in this process, the alarm is dropped
            // with only a log line.
            if (MainActivity.mNotificationUtils == null ||context == null) {
                CCLog.e("LocalPushReceiver", " LocalPushReceiver MainActivity.mNotificationUtils == null || context == null");
                return;
            }

            MainActivity.mNotificationUtils.notify(0, noticeId, contentTitle, contentText,subText,"");
        } catch (Exception e) {
            e.printStackTrace();
            CCLog.e("LocalPushReceiver", " LocalPushReceiver error2:" + e.getMessage());
        }
    }
}
