/* Stand-in for Firebase Analytics: each event is recorded in EVENTS and printed. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FirebaseAnalytics {
    public static final List<String> EVENTS = new ArrayList<>();
    private static FirebaseAnalytics instance;
    /**
     * Starts false, so events are dropped until collection is enabled; Firebase collects by
     * default.
     */
    private boolean enabled;
    private String userId;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        if (!enabled) return;
        StringBuilder line = new StringBuilder("firebase event ").append(name);
        for (String key : new TreeSet<>(params.keySet())) line.append(' ').append(key).append('=').append(params.get(key));
        if (userId != null) line.append(" user=").append(userId);
        EVENTS.add(line.toString());
        System.out.println(line);
    }
}
