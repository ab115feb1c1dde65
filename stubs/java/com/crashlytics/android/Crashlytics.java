// Stand-in for Crashlytics (not served by any registry): crash reports and breadcrumbs go to
// android.util.Log instead of a crash-reporting server.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "User identifier: " + identifier);
    }
}
