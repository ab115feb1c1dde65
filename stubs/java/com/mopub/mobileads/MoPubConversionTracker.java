// Stand-in for the MoPub SDK (not served by any registry): app-open conversions are only logged,
// as there is no MoPub server to report them to.
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

public class MoPubConversionTracker {

    private final Context context;

    public MoPubConversionTracker(Context context) {
        this.context = context;
    }

    public void reportAppOpen(boolean sessionTracker) {
        Log.i("MoPub", "App open of " + context.getPackageName() + " (session tracker: " + sessionTracker + ")");
    }
}
