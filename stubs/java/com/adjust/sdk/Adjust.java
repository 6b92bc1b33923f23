/*
 * Stand-in for the Adjust SDK (attribution can't be had here). onCreate gives the device an ad id
 * and delivers the attribution of the settings adjust.network, adjust.campaign, adjust.adgroup and
 * adjust.creative (when adjust.network is set) to the config's listener, then, as for a deferred
 * deep link, hands the link of the setting adjust.deeplink (unset: none) to the config's deep-link
 * listener and prints what it returned. Each tracked event is
 * recorded in EVENTS and printed with its token and partner parameters.
 */
package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    public static final List<String> EVENTS = new ArrayList<>();
    private static AdjustConfig config;
    private static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        adid = UUID.nameUUIDFromBytes((config.context.getPackageName() + config.appToken).getBytes()).toString().replace("-", "");
        String network = System.getProperty("adjust.network");
        if (network != null && config.onAttributionChangedListener != null) {
            AdjustAttribution attribution = new AdjustAttribution();
            attribution.network = network;
            attribution.campaign = System.getProperty("adjust.campaign");
            attribution.adgroup = System.getProperty("adjust.adgroup");
            attribution.creative = System.getProperty("adjust.creative");
            attribution.trackerName = network + "::" + attribution.campaign;
            attribution.adid = adid;
            config.onAttributionChangedListener.onAttributionChanged(attribution);
        }
        String deeplink = System.getProperty("adjust.deeplink");
        if (deeplink != null && config.onDeeplinkResponseListener != null) {
            boolean launch = config.onDeeplinkResponseListener.launchReceivedDeeplink(Uri.parse(deeplink));
            System.out.println("adjust deeplink " + deeplink + " -> " + launch);
        }
    }

    public static String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) return;
        String line = "adjust event " + event.eventToken + " " + event.partnerParameters;
        EVENTS.add(line);
        System.out.println(line);
    }
}
