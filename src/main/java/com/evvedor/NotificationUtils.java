/*
 * Builds and posts notifications whose visible layout is the custom local_notification_view,
 * filled with the app icon, title, message and the current hour and minute, plus a background
 * loaded later by Picasso when a picture URL is given. Each notification's tap intent targets
 * MainActivity and carries its source and id as extras. Once the activity runs, reportBiDataToLua
 * reads those extras back from the activity's intent and passes them to the Lua global
 * onNotificationOpened. The constructor must run before notify, since it fetches the manager and,
 * from Android O on, creates the channel that every notification is posted to.
 */
package com.evvedor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.utils.CCLog;

import telsavia.slots.casino.vegas.free.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.MainActivity;

/**
 * Posts local and push notifications in the custom layout local_notification_view. A tap opens
 * MainActivity with the notification's source (0 local, 1 push) and id, which
 * reportBiDataToLua hands to Lua.
 */
public class NotificationUtils extends ContextWrapper {
    public static final String CHANNEL_ID = "slots_notice";
    public static final String EXTRA_SRC = "notice_src";
    public static final String EXTRA_ID = "notice_id";
    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on, and creating an existing channel id again doesn't
        // duplicate it, so each construction can safely repeat this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notices", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Posts one notification under id; a picture URL fills its background when it has loaded. */
    public void notify(int src, int id, String title, String msg, String subText, String picture) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(EXTRA_SRC, src);
        intent.putExtra(EXTRA_ID, id);
        // The id doubles as the request code, so each notification gets its own PendingIntent: ids
        // 3 and 4 keep separate extras, while a second post with id 3 reuses the first's intent
        // and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews rmv = new RemoteViews(getPackageName(), R.layout.local_notification_view);
        rmv.setImageViewResource(R.id.notif_icon, R.mipmap.ic_launcher);
        rmv.setTextViewText(R.id.notif_title, title);
        rmv.setTextViewText(R.id.notif_content, msg);
        rmv.setTextViewText(R.id.notif_cur_time, new SimpleDateFormat("HH:mm").format(new Date()));
        Notification nf = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(msg)
                .setSubText(subText)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setContent(rmv)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        // The notification shows at once with the plain layout; Picasso's RemoteViews target then
        // loads the picture into push_bg and posts the notification again under the same id.
        mManager.notify(id, nf);
        if (picture != null && picture.length() > 0) {
            Picasso.with(getApplicationContext()).load(picture).into(rmv, R.id.push_bg, id, nf);
        }
    }

    /** Tells Lua, as "src@id", which notification opened the activity; nothing otherwise. */
    public static void reportBiDataToLua(Context context) {
        Intent intent = context instanceof Activity ? ((Activity) context).getIntent() : null;
        // Only an activity has a launch intent, and an intent without EXTRA_SRC is taken as an
        // ordinary launch, so nothing is sent to Lua.
        if (intent == null || !intent.hasExtra(EXTRA_SRC)) return;
        // For example, a push notification posted with id 7 reports "1@7", and a local one with id
        // 2 reports "0@2".
        String data = intent.getIntExtra(EXTRA_SRC, 0) + "@" + intent.getIntExtra(EXTRA_ID, 0);
        CCLog.e("NotificationUtils", "opened from notification " + data);
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onNotificationOpened", data);
    }
}
