/* Stand-in for the Facebook SDK's app events: each is recorded in EVENTS and printed. */
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> EVENTS = new ArrayList<>();

    public static void activateApp(Context context, String applicationId) {
        String line = "facebook event activateApp " + context.getPackageName();
        EVENTS.add(line);
        System.out.println(line);
    }
}
