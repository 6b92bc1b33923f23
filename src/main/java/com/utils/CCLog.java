/*
 * Gates android.util.Log behind the static DEBUG flag, and each wrapper returns 0 without logging
 * when it is suppressed. The two-argument e() also logs when Android_ID, set through setAndroidId,
 * equals SELF_Android_ID, so errors can still print on that one device with DEBUG off.
 */
package com.utils;

import android.util.Log;

public class CCLog {
    public static boolean DEBUG = false;
    private static String SELF_Android_ID = "4ee13786bb59fe1";
    public static String Android_ID = "";

    public static void setAndroidId(String aId) {
        Android_ID = aId;
    }

    public static int d(String tag, String msg) {
        if (!DEBUG) {
            return 0;
        }
        return Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        if (!DEBUG && !Android_ID.equals(SELF_Android_ID)) {
            return 0;
        }
        return Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (!DEBUG) {
            return 0;
        }
        return Log.e(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        if (!DEBUG) {
            return 0;
        }
        return Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (!DEBUG) {
            return 0;
        }
        return Log.i(tag, msg, tr);
    }

    public static void printMemoryInfo() {
        // Logs regardless of DEBUG; each (int) cast applies before the divisions, so a maxMemory
        // of 536870912 bytes prints as 512M.
        Log.d("CCLog", "---> maxMemory=" + (int) Runtime.getRuntime().maxMemory() / 1024 / 1024
                           + "M,totalMemory=" + (int) Runtime.getRuntime().totalMemory() / 1024 / 1024
                           + "M,freeMemory=" + (int) Runtime.getRuntime().freeMemory() / 1024 / 1024 + "M");
    }
}
