// Stand-in for the MoPub SDK (not served by any registry): rewarded-video callbacks.
package com.mopub.mobileads;

public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);

    /** The user watched the video to the end and earned the reward. */
    void onRewardedVideoCompleted(String adUnitId);

    void onRewardedVideoClosed(String adUnitId);
}
