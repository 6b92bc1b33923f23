/* Stand-in for MoPub's SDK configuration (see MoPub). */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.HashMap;
import java.util.Map;

public class SdkConfiguration {
    private final String adUnitId;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() { return adUnitId; }

    public static class Builder {
        private final String adUnitId;
        private final Map<String, Map<String, String>> networks = new HashMap<>();
        private MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.INFO;

        public Builder(String adUnitId) { this.adUnitId = adUnitId; }

        public Builder withLogLevel(MoPubLog.LogLevel level) { logLevel = level; return this; }

        public Builder withMediatedNetworkConfiguration(String adapterClass, Map<String, String> settings) {
            networks.put(adapterClass, settings);
            return this;
        }

        /**
         * Keeps only the ad unit id; the log level and mediated network settings are dropped,
         * unlike MoPub.
         */
        public SdkConfiguration build() { return new SdkConfiguration(adUnitId); }
    }
}
