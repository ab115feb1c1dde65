// Stand-in for the MoPub SDK (not served by any registry): no video is ever available; every load
// reports NO_FILL to the listener on the main thread.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MediationSettings;

public class MoPubRewardedVideos {

    private static MoPubRewardedVideoListener listener;

    public static void initializeRewardedVideo(Activity activity, MediationSettings... settings) {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return false;
    }

    /**
     * customData goes with the reward to the server-side reward callback. Without a loaded video
     * nothing is shown.
     */
    public static void showRewardedVideo(String adUnitId, String customData) {
    }
}
