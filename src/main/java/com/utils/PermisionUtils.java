/*
 * Checks each listed permission and, at the first one not granted, requests the whole list at once
 * with code 1 and returns; the outcome arrives later in the activity's permission-result callback.
 */
package com.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermisionUtils {
    /** Request code and permissions that verifyStoragePermissions asks for when one is missing. */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Holds network permissions, not storage ones, despite the method name.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET"
    };

    public static void verifyStoragePermissions(Activity activity) {
        for (String permission : PERMISSIONS_STORAGE) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return;
            }
        }
    }
}
