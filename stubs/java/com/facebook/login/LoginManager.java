/* Stand-in for the Facebook SDK's login manager (see FacebookSdk): opens FacebookActivity. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final long SIXTY_DAYS = 60L * 24 * 3600 * 1000;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The permissions are ignored, while the SDK asks the user for them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Signs in with the account that the login activity returned. */
    public boolean onActivityResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return false;
        String id = data.getStringExtra("id");
        // Expiry is fixed at sixty days from now, not taken from the login result.
        AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("token"), id, System.currentTimeMillis() + SIXTY_DAYS));
        Profile.setCurrentProfile(new Profile(id, data.getStringExtra("name")));
        return true;
    }
}
