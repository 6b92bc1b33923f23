/*
 * Stand-in for Firebase's app object (Firebase can't be had here). initializeApp gives the app a
 * push token and hands it to the service that the manifest declares for MESSAGING_EVENT.
 */
package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        // A new Application (a new process) gets a new app.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseApp(context);
            String token = "fcm-" + UUID.randomUUID();
            FirebaseInstanceId.getInstance(instance).setToken(token);
            FirebaseMessagingService.declared(instance.context).onNewToken(token);
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("FirebaseApp is not initialized");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
