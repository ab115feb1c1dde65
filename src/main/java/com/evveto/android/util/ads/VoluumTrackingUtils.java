package com.evveto.android.util.ads;

import android.util.Log;

/**
 * Impression and click reports for the "app of the day" offer, by placement (e.g.
 * "visitors_app_of_the_day"). The ad tracker is a third-party service that can't be had here:
 * the reports are logged.
 */
public class VoluumTrackingUtils {

    private static final String TAG = "VoluumTracking";

    public static void trackImpr(String placement) {
        Log.i(TAG, "impression " + placement);
    }

    public static void trackClick(String placement) {
        Log.i(TAG, "click " + placement);
    }
}
