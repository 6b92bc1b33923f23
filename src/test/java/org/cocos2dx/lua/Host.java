package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.PlayBillingService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The Android host under Robolectric, for the start command and the tests: it installs Play's
 * billing service, starts MainActivity, runs the main loop, returns the results of activities
 * started for a result, fires alarms, switches the network, tilts the device and reports posted notifications. It adds no app behaviour.
 */
public class Host {
    public ActivityController<MainActivity> controller;
    private final Map<Integer, String> shown = new HashMap<>();

    /** Play's billing service (stand-in, or a test's own) that start() installs for the helper to bind. */
    public PlayBillingService billing = new PlayBillingService();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void installBilling(PlayBillingService service) {
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
    }

    /** Gives the app a signing certificate, as an installed package has. */
    static void sign() {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
    }

    /**
     * Creates, starts and resumes MainActivity with the given intent (null: the launcher's), after
     * closing (pause, stop, destroy) a screen that is still running, as one singleTask screen is left on a device.
     */
    public MainActivity start(Intent intent) {
        if (controller != null) {
            controller.close();
        } else {
            installBilling(billing);
            sign();
            shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    public MainActivity activity() {
        return controller.get();
    }

    /**
     * Lets the main loop run for 100 ms, returning results of activities started for one, and
     * prints the activities started and the notifications posted.
     */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity main = shadowOf(activity());
        ShadowActivity.IntentForResult request;
        while ((request = main.getNextStartedActivityForResult()) != null) {
            Activity child = runForResult(request.intent);
            if (child != null) {
                ShadowActivity done = shadowOf(child);
                main.receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        printStarted();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            String line = "notification " + n.getId() + " " + n.getNotification().extras.getCharSequence("android.title")
                    + " | " + n.getNotification().extras.getCharSequence("android.text");
            if (!line.equals(shown.put(n.getId(), line))) System.out.println(line);
        }
    }

    /** Prints the activities started since the last look (a chooser as its inner intent). */
    private void printStarted() {
        Intent started;
        while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            String line = "activity " + (inner != null ? "chooser " + inner.toUri(Intent.URI_INTENT_SCHEME) : started.toUri(Intent.URI_INTENT_SCHEME));
            System.out.println(line);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity runForResult(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException | NullPointerException e) {
            return null;
        }
    }

    /** Fires the next scheduled alarm; false when none is scheduled. */
    public boolean fireAlarm() throws PendingIntent.CanceledException {
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        if (alarm == null) return false;
        am.cancel(alarm.operation);
        alarm.operation.send();
        settle();
        return true;
    }

    /** Switches the device's network (wifi, mobile or none) and tells the app, as Android does. */
    public void network(String kind) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (!kind.equals("none")) {
            boolean wifi = kind.equals("wifi");
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                    wifi ? 0 : TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
            ReflectionHelpers.setField(info, "mSubtypeName", wifi ? "" : "LTE");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    private static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Tilts the device: one accelerometer reading, then settles; gives the requested orientation. */
    public int tilt(float x, float y, float z) {
        Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build());
        settle();
        return activity().getRequestedOrientation();
    }

    /** Opens the app from a posted notification, as a tap on it does. */
    public MainActivity tap(int notificationId) {
        printStarted();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() == notificationId) {
                return start(shadowOf(n.getNotification().contentIntent).getSavedIntent());
            }
        }
        throw new IllegalArgumentException("no notification " + notificationId);
    }
}
