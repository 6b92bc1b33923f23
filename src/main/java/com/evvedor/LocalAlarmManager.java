/*
 * Schedules a single local reminder notification through AlarmManager, which fires
 * LocalPushReceiver with the reminder's id and texts as extras. CreateAlarm only records the
 * reminder parameters and a deadline time_ seconds ahead. setReminder(true) then sets an alarm
 * reminder_ seconds from now, but only while the deadline has not passed. setReminder(false)
 * cancels the alarm and pushes the deadline forward again. All state is static and shared, and
 * init must supply the Context before setReminder is called.
 */
package com.evvedor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.utils.CCLog;

import java.util.Calendar;

public class LocalAlarmManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile LocalAlarmManager instance;
    public static Context STATIC_REF;
    private static boolean isGooglePlayServiceAvailable_ = true;
    /**
     * Epoch milliseconds up to which setReminder(true) may still schedule an alarm.
     */
    private static long lastMillisTs_ = 0;
    private static String contentTitle_ = "";
    private static String contentText_ ;
    private static String subText_ = "";
    /**
     * Deadline length in seconds, used by CreateAlarm and by setReminder(false).
     */
    private static int time_;
    /**
     * Delay in seconds from the moment setReminder(true) runs until the alarm fires.
     */
    private static int reminder_;
    /**
     * Scheduling and cancelling are skipped while this is 0 or negative, which is its value until
     * CreateAlarm sets it.
     */
    private static int noticeId_;
    public static String PushAction = "com.evvedor.PushAction";


    public static LocalAlarmManager getInstance() {
        if (instance == null) {
            synchronized (LocalAlarmManager.class) {
                if (instance == null) {
                    instance = new LocalAlarmManager();
                }
            }
        }
        return instance;
    }

    /**
     * Setting the deadline to now means setReminder(true) schedules nothing until CreateAlarm or
     * setReminder(false) moves it into the future.
     */
    public void init(Context activity, final boolean isGooglePlayServiceAvailable) {
        STATIC_REF = activity;
        LocalAlarmManager.isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable;
        lastMillisTs_ = getCurrentTime(0);

    }

    /**
     * Records the values without scheduling anything. For example, time 600 sets the deadline to
     * 600,000 ms from now. In debug builds time_ is forced to 30, giving a 30-second window.
     */
    public static void CreateAlarm(int time,int reminder,int noticeId,String contentTitle,String contentText,String subText) {
        time_ = time;
        if(CCLog.DEBUG) time_ = 30;
        reminder_ = reminder;
        noticeId_ = noticeId;
        contentTitle_ = contentTitle;
        contentText_ = contentText;
        subText_ = subText;
        lastMillisTs_ = getInstance().getCurrentTime(time_);
        CCLog.e("LocalAlarmManager:", "LocalAlarmManager time_::" + time_);
        CCLog.e("LocalAlarmManager:", "LocalAlarmManager reminder_::" + reminder_);
        CCLog.e("LocalAlarmManager:", "LocalAlarmManager noticeId_::" + noticeId_);
        CCLog.e("LocalAlarmManager:", "LocalAlarmManager contentTitle_::" + contentTitle_);
        CCLog.e("LocalAlarmManager:", "LocalAlarmManager contentText_::" + contentText_);
        CCLog.e("LocalAlarmManager:", "LocalAlarmManager subText_::" + subText_);
    }

    /**
     * Example: after CreateAlarm(600, 120, ...) at time T, setReminder(true) at T+100 s sets an
     * alarm for T+220 s, while at T+700 s it only logs. setReminder(false) at T+700 s moves the
     * deadline to T+1300 s and cancels any pending alarm.
     */
    public void setReminder(boolean isReminder) {
        if(noticeId_ > 0){
            if(isReminder){
                long currentTs = getCurrentTime(0);
                if(currentTs < lastMillisTs_){
                    CCLog.e("LocalAlarmManager::", "LocalAlarmManager addAlarmExt Build.VERSION.SDK_INT::"+Build.VERSION.SDK_INT +" Build.VERSION_CODES.O::"+Build.VERSION_CODES.O);
                    addAlarmExt();
                }else{
                    CCLog.e("LocalAlarmManager::", "LocalAlarmManager addAlarmExt curTime::"+ currentTs+"  lastMillisTs_::"+lastMillisTs_);
                }
            }else{
                lastMillisTs_ = getCurrentTime(time_);
                CCLog.e("LocalAlarmManager::", "LocalAlarmManager delAlarmExt Build.VERSION.SDK_INT::"+Build.VERSION.SDK_INT +" Build.VERSION_CODES.O::"+Build.VERSION_CODES.O);
                delAlarmExt();
            }
        }
    }

    private void addAlarm(){
        if(contentTitle_ != null) {
            AlarmManager systemService = (AlarmManager) STATIC_REF.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(STATIC_REF, LocalPushReceiver.class);
            //設置參數
            intent.putExtra("noticeId", noticeId_);
            intent.putExtra("contentTitle", contentTitle_);
            intent.putExtra("contentText", contentText_);
            intent.putExtra("subText", subText_);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(STATIC_REF, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            //  通知的時間  时间
            calendar.add(Calendar.SECOND, reminder_);
            systemService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
    private void delAlarm(){

        AlarmManager systemService = (AlarmManager) STATIC_REF.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(STATIC_REF, LocalPushReceiver.class);
        //設置參數
        intent.putExtra("noticeId", noticeId_);
        intent.putExtra("contentTitle", contentTitle_);
        intent.putExtra("contentText", contentText_);
        intent.putExtra("subText", subText_);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(STATIC_REF, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        systemService.cancel( pendingIntent);
    }

    /**
     * Request code 99 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call.
     * Setting it again replaces the earlier pending alarm and refreshes its extras rather than
     * adding a second one.
     */
    private void addAlarmExt(){
        AlarmManager systemService = (AlarmManager) STATIC_REF.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(STATIC_REF, LocalPushReceiver.class);
        //設置參數
        intent.putExtra("noticeId", noticeId_);
        intent.putExtra("contentTitle", contentTitle_);
        intent.putExtra("contentText", contentText_);
        intent.putExtra("subText", subText_);
        // The intent targets a BroadcastReceiver, so schedule or cancel happens only if the
        // receiver is declared.
        boolean openAlarmRemind = !STATIC_REF.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
        if (openAlarmRemind) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(STATIC_REF, 99, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            //  通知的時間  时间
            calendar.add(Calendar.SECOND, reminder_);
            // Exceptions from set() are logged and swallowed, and the following "true" log is
            // printed even when scheduling failed.
            if (systemService != null) {
                try {
                    systemService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } catch (Exception e) {
                    CCLog.e("LocalAlarmManager::", "addAlarmO::"+"ERROR");
                }
            }
            CCLog.e("LocalAlarmManager::", "addAlarmO::"+"true");
        } else {
            CCLog.e("LocalAlarmManager::", "addAlarmO::"+"false");
        }
    }

    /**
     * Cancellation matches the PendingIntent by target component and request code 99, not by
     * extras, so it removes the alarm set by addAlarmExt even if the texts have since changed.
     */
    private void delAlarmExt(){
        AlarmManager systemService = (AlarmManager) STATIC_REF.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(STATIC_REF, LocalPushReceiver.class);
        //設置參數
        intent.putExtra("noticeId", noticeId_);
        intent.putExtra("contentTitle", contentTitle_);
        intent.putExtra("contentText", contentText_);
        intent.putExtra("subText", subText_);
        boolean openAlarmRemind = !STATIC_REF.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
        if (openAlarmRemind) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(STATIC_REF, 99, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
            systemService.cancel( pendingIntent);
            CCLog.e("LocalAlarmManager::", "delAlarmO::"+"true");
        } else {
            CCLog.e("LocalAlarmManager::", "delAlarmO::"+"false");
        }
    }

    /**
     * Current wall-clock time plus remind seconds, in epoch milliseconds; for example, remind 30
     * gives now + 30,000.
     */
    private long getCurrentTime(int remind){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, remind);
        return calendar.getTimeInMillis();
    }
}
