/*
 * Stand-in for Google Play services' availability check (Play services can't be had here): the
 * stand-ins of this folder serve as Play services, so it answers SUCCESS unless the setting
 * gms.available is false.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailabilityLight {
    private static final GoogleApiAvailabilityLight instance = new GoogleApiAvailabilityLight();

    public static GoogleApiAvailabilityLight getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return Boolean.parseBoolean(System.getProperty("gms.available", "true")) ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
