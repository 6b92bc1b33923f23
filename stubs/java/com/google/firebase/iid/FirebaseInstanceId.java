/* Stand-in for Firebase's instance id: keeps the app's push token until it is deleted. */
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private FirebaseApp app;
    private String token;

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId();
            instance.app = app;
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void deleteInstanceId() throws IOException {
        System.out.println("firebase instance id deleted");
        // The token stays null afterwards; Firebase would issue a new one on the next request.
        token = null;
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        System.out.println("firebase token deleted for " + scope);
        token = null;
    }
}
