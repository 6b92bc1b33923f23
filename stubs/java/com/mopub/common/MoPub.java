/*
 * Stand-in for the MoPub ad SDK (an ad service that can't be had here): a plain local ad network.
 * Known ad units are the setting mopub.units (comma separated, default the app's two units); a
 * load of another unit fails with NETWORK_NO_FILL. Each shown ad reports an impression whose
 * revenue is the setting mopub.revenue (default 0.01 USD). Rewarded videos pay mopub.reward coins.
 */
package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

import java.util.Arrays;

public class MoPub {
    private static boolean initialized;
    private static PersonalInfoManager personalInfoManager;

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        personalInfoManager = new PersonalInfoManager();
        com.mopub.network.ImpressionsEmitter.reset();
        initialized = true;
        System.out.println("mopub initialized for " + configuration.getAdUnitId());
        if (listener != null) listener.onInitializationFinished();
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static boolean isKnownUnit(String adUnitId) {
        return Arrays.asList(System.getProperty("mopub.units", "interstitial-unit,rewarded-unit").split(",")).contains(adUnitId);
    }
}
