/* Stand-in for MoPub's rewarded videos (see MoPub): started, completed with reward, closed. */
package com.mopub.mobileads;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Set<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) {
        listener = l;
        loaded.clear();
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void loadRewardedVideo(String adUnitId) {
        if (MoPub.isKnownUnit(adUnitId)) {
            loaded.add(adUnitId);
            if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
        } else if (listener != null) {
            listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Started, completed and closed fire at once in this stub, with a "coins" reward sized by the
     * mopub.reward property, unlike MoPub, which waits for playback.
     */
    public static void showRewardedVideo(String adUnitId) {
        if (!loaded.remove(adUnitId)) return;
        if (listener != null) listener.onRewardedVideoStarted(adUnitId);
        ImpressionsEmitter.emit(adUnitId, "rewarded_video");
        if (listener != null) {
            listener.onRewardedVideoCompleted(Collections.singleton(adUnitId),
                    new MoPubReward("coins", Integer.parseInt(System.getProperty("mopub.reward", "50"))));
            listener.onRewardedVideoClosed(adUnitId);
        }
    }
}
