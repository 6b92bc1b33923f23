/*
 * Tests the app's notification features under Robolectric: local reminders, notifications posted
 * directly or from push messages, and opening the app by tapping a notification. It also covers
 * the push token and network state handed to Lua callbacks. The @Before start() launches
 * MainActivity through Host and clears CALLS, so each test sees only its own calls into Lua.
 * host.settle() must follow each step whose effect is posted to the main loop before notifications
 * or CALLS are read. titles() lists the posted notifications.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;

import telsavia.slots.casino.vegas.free.android.R;

import com.evvedor.FcmPush;
import com.evvedor.LocalAlarmManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FcmServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/** Local reminders, notifications, push messages, the push token and network state. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private final Host host = new Host();

    @Before
    public void start() {
        host.start(null);
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    private static String titles() {
        StringBuilder all = new StringBuilder();
        for (StatusBarNotification n : ((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            // For example, one notification with id 11 titled "Free coins" gives "11 Free coins;",
            // and no notifications give an empty string.
            all.append(n.getId()).append(' ').append(n.getNotification().extras.getCharSequence("android.title")).append(';');
        }
        return all.toString();
    }

    @Test
    public void aReminderIsSetOnlyInTheBackgroundAndOnlyWithAnId() throws Exception {
        // 11 is the notification id the reminder is expected to post under.
        LocalAlarmManager.CreateAlarm(60, 1, 11, "Free coins", "Your bonus is ready", "Bonus");
        // The activity is still resumed, so no alarm is expected to be scheduled yet.
        assertFalse(host.fireAlarm());
        // Pausing puts the app in the background, which is when the reminder is expected to be
        // scheduled and fired.
        host.controller.pause();
        assertTrue(host.fireAlarm());
        assertEquals("11 Free coins;", titles());
        host.controller.resume();
        // The same kind of reminder with id 0 is expected never to be scheduled, even after
        // pausing.
        LocalAlarmManager.CreateAlarm(60, 1, 0, "None", "No id", "Bonus");
        host.controller.pause();
        assertFalse(host.fireAlarm());
    }

    @Test
    public void aTappedNotificationTellsLua() {
        // Posts notification 7 directly, with no push message involved.
        MainActivity.testpush(7, "Spin", "Spin now", "Spin", "Spin");
        host.settle();
        assertEquals("7 Spin;", titles());
        // tap() closes the running screen and starts MainActivity with the notification's saved
        // content intent.
        host.tap(7);
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua onNotificationOpened 0@7"));
        FcmPush.getOnNetWorkCallback(32);
        Cocos2dxLuaJavaBridge.CALLS.clear();
        // Exactly one network report is expected. The screen closed by the tap must no longer
        // answer the connectivity broadcast.
        host.network("wifi");
        assertEquals("one screen is left to tell Lua", 1, Cocos2dxLuaJavaBridge.CALLS.size());
    }

    @Test
    public void aPushWithATitleIsShown() throws Exception {
        // The first argument is the title. Both pushes lack one, so neither is expected to post a
        // notification.
        FcmServer.send(null, "No title", "id=8");
        FcmServer.send(null, null, "id=8");
        host.settle();
        assertEquals("", titles());
        // The picture URL is a file URI of the launcher icon in the project's resources, so it
        // loads without a network.
        FcmServer.send("Jackpot", "Come back", "id=9&pictureUrl=" + new File("src/main/res/mipmap-mdpi/ic_launcher.png").toURI());
        host.settle();
        assertEquals("9 Jackpot;", titles());
        assertTrue(pictureShown(9));
    }

    /** Waits up to 5 s for the picture that loads on Picasso's thread to fill the notification's background. */
    private boolean pictureShown(int id) throws InterruptedException {
        // 50 rounds of 100 ms give the 5 s limit. Each round also settles the main loop, so a
        // loaded picture gets applied to the notification.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            host.settle();
            for (StatusBarNotification n : ((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
                // contentView is a RemoteViews, and apply() inflates it so the image view's
                // drawable can be checked.
                View view = n.getNotification().contentView.apply(Host.app(), null);
                if (n.getId() == id && ((ImageView) view.findViewById(R.id.push_bg)).getDrawable() != null) return true;
            }
        }
        return false;
    }

    @Test
    public void tokenAndNetworkReachLua() {
        // Callback 31 is expected to receive the token, beginning with "fcm-", as the first call.
        FcmPush.getOnFCMTokenCallback(31);
        FcmPush.getOnNetWorkCallback(32);
        // Each switch broadcasts a connectivity change. "none" is expected as "no network", and
        // "mobile" as its type and subtype names "MOBILE LTE".
        host.network("none");
        host.network("mobile");
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.get(0).startsWith("lua 31 fcm-"));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua 32 no network"));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua 32 MOBILE LTE"));
        FcmPush.refreshFCMTokenToLua();
        FcmPush.getOnFCMTokenCallback(33);
        // Registering 33 after a refresh must release 31 exactly once.
        assertEquals("the used callback is released once", 1, Collections.frequency(Cocos2dxLuaJavaBridge.CALLS, "lua release 31"));
        // The token reaches 33 as the second-to-last call.
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.get(Cocos2dxLuaJavaBridge.CALLS.size() - 2).startsWith("lua 33 fcm-"));
        FcmPush.unRegister();
        // After unRegister the Firebase instance holds no token.
        assertNull(FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getToken());
    }
}
