// Stand-in for Firebase Analytics (not served by any registry): user id and properties go to
// android.util.Log instead of the analytics server.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        Log.i(TAG, "User id: " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "User property " + name + " = " + value);
    }
}
