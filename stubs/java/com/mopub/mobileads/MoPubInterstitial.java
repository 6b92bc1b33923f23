/* Stand-in for MoPub's interstitial (see MoPub): load, then show reports shown and dismissed. */
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.mopub.network.ImpressionsEmitter;

public class MoPubInterstitial {
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) { this.listener = listener; }

    public boolean isReady() { return ready; }

    public void load() {
        ready = MoPub.isKnownUnit(adUnitId);
        if (listener == null) return;
        if (ready) listener.onInterstitialLoaded(this);
        else listener.onInterstitialFailed(this, MoPubErrorCode.NETWORK_NO_FILL);
    }

    /**
     * Shown and dismissed fire back to back in this stub, unlike MoPub, where dismissal waits
     * until the user closes the ad.
     */
    public boolean show() {
        if (!ready) return false;
        ready = false;
        if (listener != null) listener.onInterstitialShown(this);
        ImpressionsEmitter.emit(adUnitId, "interstitial");
        if (listener != null) listener.onInterstitialDismissed(this);
        return true;
    }
}
