package org.cocos2dx.lua;

import android.content.Context;
import android.provider.Settings;

/**
 * MainApp as the host device starts it: a device has an ANDROID_ID before any app runs, which
 * Robolectric's settings lack, so it is set before MainApp starts (robolectric.properties).
 */
public class HostApp extends MainApp {
    @Override
    protected void attachBaseContext(Context base) {
        Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c7e9b2d4e61");
        super.attachBaseContext(base);
    }
}
