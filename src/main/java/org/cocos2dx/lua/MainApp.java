/*
 * Process-wide application that loads secondary dex files in attachBaseContext. Then, in onCreate,
 * it initializes AdjustMgr and HelpshiftMgr with the application context, before any activity
 * exists.
 */
package org.cocos2dx.lua;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adjust.AdjustMgr;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.helpshift.HelpshiftMgr;
import com.utils.CCLog;

public class MainApp extends MultiDexApplication{

    @Override
    public void onCreate(){
        super.onCreate();
        CCLog.e("MainApp", "MainApp:onCreate()::");

        isGooglePlayServiceAvailable();


        AdjustMgr.getInstance().init(this);
        HelpshiftMgr.getInstance().init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after the base context is attached and before onCreate, so classes in secondary dex
        // files are loadable by the time the SDK managers start.
        MultiDex.install(this);
    }

    private boolean isGooglePlayServiceAvailable(){
        try {
            // Any exception counts as unavailable.
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainApp.this);
            return result == ConnectionResult.SUCCESS;
        }
        catch (Exception e) {
            return false;
        }
    }
}
