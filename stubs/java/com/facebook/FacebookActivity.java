/*
 * Stand-in for the Facebook SDK's login screen: signs in with the account of the setting
 * fb.account ("id:token:name") and returns it, or returns RESULT_CANCELED when none is set.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("fb.account", "");
        String[] parts = account.split(":", 3);
        if (parts.length == 3) {
            setResult(RESULT_OK, new Intent().putExtra("id", parts[0]).putExtra("token", parts[1]).putExtra("name", parts[2]));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
