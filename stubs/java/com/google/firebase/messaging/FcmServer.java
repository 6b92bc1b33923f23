/*
 * Stand-in for the push server, which can't be had here: send() delivers one message to the app's
 * declared messaging service. data is "key=value&key=value" (e.g. id=7&pictureUrl=...); with no
 * title and no body the message is data-only.
 */
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FcmServer {
    private static int sent;

    public static void send(String title, String body, String data) {
        Map<String, String> map = new HashMap<>();
        for (String pair : data == null ? new String[0] : data.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) map.put(kv[0], kv[1]);
        }
        FirebaseMessagingService.declared(FirebaseApp.getInstance().getApplicationContext())
                .onMessageReceived(new RemoteMessage("m" + (++sent), title == null && body == null ? null : new RemoteMessage.Notification(title, body), map));
    }
}
