/*
 * Stand-in for Firebase's messaging service base. declared() creates, once, the service that the
 * app's manifest declares for com.google.firebase.MESSAGING_EVENT, as the system would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseMessagingService extends Service {
    private static FirebaseMessagingService declared;

    public static FirebaseMessagingService declared(Context context) {
        if (declared == null || declared.getBaseContext() != context.getApplicationContext()) {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
            if (found.isEmpty()) throw new IllegalStateException("no service declared for MESSAGING_EVENT");
            try {
                // Only the first match is used, and it only gets attachBaseContext and onCreate:
                // it is never started, bound or destroyed as the system would.
                FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name)
                        .getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onCreate();
                declared = service;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return declared;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
