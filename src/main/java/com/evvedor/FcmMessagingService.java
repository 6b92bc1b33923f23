/*
 * Base FCM service that turns an incoming message into a system notification through
 * MainActivity.mNotificationUtils. onCreate caches MainActivity.STATIC_REF in a static field. Each
 * message must pass several guards before anything is shown: the cached context and its
 * application context must be usable, the message must carry both a title and a body, and the
 * notification helper must exist. The data map adds an optional subtitle, a numeric notification
 * id and a picture URL.
 */
package com.evvedor;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.utils.CCLog;

import org.cocos2dx.lua.MainActivity;

public class FcmMessagingService extends FirebaseMessagingService {

    private static final String TAG = "slots_casino_FCM";
    private static int status_code = 0;
    /**
     * Static copy of MainActivity.STATIC_REF taken when the service is created. If the activity
     * had not set it by then, it stays null and every message is dropped at the first check.
     */
    private static Context context = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = MainActivity.STATIC_REF;
        CCLog.e("KeyHash:", "FCM 消息接收服务被启动");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CCLog.e("KeyHash:", "FCM FcmMessagingService onMessageReceived: ");
        // Without a context there is nothing to build a notification with, so the message is
        // ignored silently.
        if (context == null) {
            return;
        }

        Context appContext = null;
        // Probes that the application context is usable; any exception leaves appContext null or
        // unused and the message is dropped.
        try {
            appContext = context.getApplicationContext();
            appContext.getApplicationInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appContext == null) {
            return;
        }

        // These reads need a notification payload, which a data-only message lacks.
        if (CCLog.DEBUG && remoteMessage.getNotification() != null) {
            CCLog.e("KeyHash:", "FcmMessagingService getBody: " + remoteMessage.getNotification().getBody());
            CCLog.e("KeyHash:", "FcmMessagingService getTitle: " + remoteMessage.getNotification().getTitle());
            CCLog.e("KeyHash:", "FcmMessagingService getIcon: " + remoteMessage.getNotification().getIcon());
            CCLog.e("KeyHash:", "FcmMessagingService getColor: " + remoteMessage.getNotification().getColor());
            CCLog.e("KeyHash:", "FcmMessagingService getBodyLocalizationKey: " + remoteMessage.getNotification().getBodyLocalizationKey());
            CCLog.e("KeyHash:", "FcmMessagingService getSound: " + remoteMessage.getNotification().getSound());
            CCLog.e("KeyHash:", "FcmMessagingService getTag: " + remoteMessage.getNotification().getTag());
            CCLog.e("KeyHash:", "FcmMessagingService getMessageId: " + remoteMessage.getMessageId());
            CCLog.e("KeyHash:", "FcmMessagingService message.getMessageType: " + remoteMessage.getMessageType());
            CCLog.e("KeyHash:", "FcmMessagingService message.getFrom: " + remoteMessage.getFrom());
            CCLog.e("KeyHash:", "FcmMessagingService message.getTo: " + remoteMessage.getTo());
            CCLog.e("KeyHash:", "FcmMessagingService message.getTtl: " + remoteMessage.getTtl());
            CCLog.e("KeyHash:", "FcmMessagingService message.getSentTime: " + remoteMessage.getSentTime());
            CCLog.e("KeyHash:", "FcmMessagingService message.getCollapseKey: " + remoteMessage.getCollapseKey());
            CCLog.e("KeyHash:", "FcmMessagingService message.getData().size(): " + remoteMessage.getData().size());
        }

        // Title and body come only from the notification payload, and stay null in a data-only
        // message; the data map supplies subText, id and pictureUrl.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;
        String subText = remoteMessage.getData().get("subText");
        String id = remoteMessage.getData().get("id");
        String pictureUrl = remoteMessage.getData().get("pictureUrl");
        // A missing or non-numeric id leaves 0. For example, "42" gives 42 and "abc" gives 0,
        // because the parse error is swallowed.
        int noticeId = 0;
        if (id != null) {
            try {
                noticeId = Integer.parseInt(id);
            } catch (Exception e) {
            }
        }
        // Both strings are required. A message with only a title or only a body is dropped after
        // the id has been parsed.
        if (title == null || body == null) {
            return;
        }
        try {
            if (MainActivity.mNotificationUtils == null || context == null) {
                CCLog.e("FcmMessagingService", " FcmMessagingService MainActivity.mNotificationUtils == null || context == null");
                return;
            }

            // LocalPushReceiver calls the same helper with 0 as the first argument and an empty
            // picture URL; this path passes 1 and the pictureUrl from the data map.
            MainActivity.mNotificationUtils.notify(1, noticeId, title, body, subText, pictureUrl);
        } catch (Exception e) {
            e.printStackTrace();
            CCLog.e("FcmMessagingService", " FcmMessagingService error2:" + e.getMessage());
        }

        return;

    }

    private void notificationMessage() {
    }
}
