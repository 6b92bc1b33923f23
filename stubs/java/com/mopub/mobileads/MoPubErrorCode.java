/* Stand-in for MoPub's error codes. */
package com.mopub.mobileads;

public enum MoPubErrorCode { NETWORK_NO_FILL, VIDEO_PLAYBACK_ERROR }
