/*
 * Receives refreshed FCM tokens and routes each one either to Lua through FcmPush or into
 * MainActivity.fcmToken, depending on whether FcmPush has finished init. Incoming messages go to
 * the superclass. The private notification builder reads the title, content and optional
 * background image URL from a message. It fills a custom RemoteViews layout and posts the result
 * through a 50 ms delayed main-thread Handler. Notification ids come from a static counter shared
 * by every post.
 */
package com.evvedor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import telsavia.slots.casino.vegas.free.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lua.MainActivity;

/**
 * Firebase service that forwards refreshed tokens to Lua or parks them on MainActivity, takes
 * messages through FcmMessagingService, and can build a custom-layout notification; notifications
 * are posted on the main thread.
 */
public class FcmIDServiceExt extends FcmMessagingService {

    /**
     * Bound to the main looper, so runnables posted through runOnMainthread run on the UI thread
     * whatever thread queued them.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    public static String SIG = "FcmIDServiceExt";
    /**
     * Read when the posted runnable runs, not when it is queued, so Picasso and notify() see the
     * same id before it is incremented.
     */
    public static int notificationId = 0;
    /**
     * Context used to build the launch Intent, the PendingIntent and the
     * NotificationCompat.Builder in notifyCustomMessage.
     */
    public static Context STATIC_REF = null;


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e("Refreshed token:", token);
        try {

            // Before FcmPush.init sets isReceiveLuaNotify, the token is parked on
            // MainActivity.fcmToken. FcmPush.refreshFCMTokenToLua later forwards it once a Lua
            // callback is registered. Any exception here is swallowed.
            if (null != token) {
                if (FcmPush.isReceiveLuaNotify) {
                    FcmPush.pushFCMTokenToLua(token);
                    Log.e("KeyHash:", "FCM Firebase Refreshed token: " + token);

                } else {
                    MainActivity.fcmToken = token;
                    Log.e("KeyHash:", "FCM Firebase MainActivity.fcmToken: " + token);
                }
            }
        } catch (Exception e) {
        }

    }


    /**
     * FcmMessagingService turns the message into a notification; notifyCustomMessage is not called
     * from this method.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }


    /**
     * The data map is preferred for title and content, and the notification payload is read only
     * when getData() returns null. A key absent from the map yields a null string.
     */
    private void notifyCustomMessage(RemoteMessage remoteMessage) {
        String title = "";
        if (remoteMessage.getData() != null) {
            title = remoteMessage.getData().get("title");
        } else if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
        } else {
            return;
        }
        String content = "";
        if (remoteMessage.getData() != null) {
            content = remoteMessage.getData().get("content");
        } else if (remoteMessage.getNotification() != null) {
            content = remoteMessage.getNotification().getBody();
        } else {
            return;
        }

        String bgImageUrl = null;
        if (remoteMessage.getData() != null) {
            bgImageUrl = remoteMessage.getData().get("bgImageUrl");
        }

        // Captured by the posted runnable, which calls notify() on it later on the main thread.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(STATIC_REF, MainActivity.class);
        intent.putExtra("messageCode", remoteMessage.getData().get("messageCode"));
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent. Posting a new one replaces the earlier messageCode extra, so older
        // notifications open with the latest code.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                STATIC_REF, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 自定义通知栏
        final RemoteViews rmv = new RemoteViews(getPackageName(), R.layout.local_notification_view);
        rmv.setImageViewResource(R.id.notif_icon, R.mipmap.ic_launcher);
        rmv.setTextViewText(R.id.notif_title, title);
        rmv.setTextViewText(R.id.notif_content, content);
        Log.d(SIG, "test time: " + new SimpleDateFormat("HH:mm").format(new Date()));
        // Shows the posting time as hours and minutes, for example 14:05.
        rmv.setTextViewText(R.id.notif_cur_time, (new SimpleDateFormat("HH:mm")).format(new Date()));
        // setContent uses the custom RemoteViews as the collapsed view, and setAutoCancel removes
        // the notification when it is tapped.
        final Notification nf = new NotificationCompat.Builder(STATIC_REF)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setContent(rmv)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        // A final copy is needed so the anonymous Runnable can capture the URL.
        final String bgImageUrl_ = bgImageUrl;
        runOnMainthread(new Runnable() {
            @Override
            public void run() {
                if (bgImageUrl_ != null) {
                    // Picasso loads asynchronously and, once the image arrives, re-posts the
                    // notification with the same id and the push_bg image filled in. The notify()
                    // call below shows it first without the background.
                    Picasso.with(getApplicationContext())
                            .load(bgImageUrl_)
                            .into(rmv, R.id.push_bg, notificationId, nf);
                }
                notificationManager.notify(notificationId, nf);
                // Incremented after posting so the next notification gets a new id instead of
                // replacing this one.
                notificationId++;
            }
        });
    }

    /**
     * Fixed 50 ms delay on the main-thread handler.
     */
    private static void runOnMainthread(Runnable runnable) {
        sHandler.postDelayed(runnable, 50);
    }


}
