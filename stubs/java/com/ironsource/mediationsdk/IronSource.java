/* Stand-in for IronSource's mediation SDK, which MoPub's adapter starts (an ad service). */
package com.ironsource.mediationsdk;

import android.app.Activity;

import java.util.Arrays;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        System.out.println("ironsource demand-only " + Arrays.toString(adUnits));
    }
}
