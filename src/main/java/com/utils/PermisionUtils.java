package com.utils;

import android.app.Activity;

public class PermisionUtils {
    /**
     * Request code and permission list are not used by the empty verifyStoragePermissions, which
     * does nothing.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET"
    };

    public static void verifyStoragePermissions(Activity activity) {
    }
}
