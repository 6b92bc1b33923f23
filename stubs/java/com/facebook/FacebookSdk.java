/*
 * Stand-in for the Facebook SDK, which can't be had here: a plain local sign-in service. The
 * account is the setting fb.account ("id:token:name"); with none set, sign-in is cancelled.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    /** A new application (a new process) starts signed out, as the SDK's caches would be empty. */
    public static void sdkInitialize(Context context) {
        if (applicationContext != context.getApplicationContext()) {
            applicationContext = context.getApplicationContext();
            AccessToken.current = null;
            Profile.current = null;
            ProfileTracker.TRACKERS.clear();
        }
    }
}
