// Stand-in for the MoPub SDK (not served by any registry): no ad server is reached; initialisation
// finishes at once and every ad request ends in the SDK's failure callback.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {

    /**
     * Like the SDK, reports the end of initialisation later on the main thread, never from inside
     * this call.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFinished();
            }
        });
    }

    // Lifecycle hooks: the stand-in keeps no per-activity ad state.
    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
