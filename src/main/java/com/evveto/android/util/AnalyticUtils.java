package com.evveto.android.util;

import android.util.Log;

import com.evveto.android.EvvetoApp;
import com.evveto.android.util.innapp.SkuDetails;

/**
 * App analytics: events are written to the log under the "Analytics" tag, and screen views are
 * also reported to the server's page-view tracking.
 */
public class AnalyticUtils {

    private static final String TAG = "Analytics";

    public static void sendEvent(String category, String action) {
        Log.i(TAG, "event " + category + ": " + action);
    }

    public static void setScreenName(String screenName) {
        Log.i(TAG, "screen " + screenName);
        EvvetoApp.getApiService().trackScreenView(screenName, EvvetoApp.defaultResponse);
    }

    public static void openApplication() {
        sendEvent("App", "Open");
    }

    /**
     * purchaseContext is a string such as "evveto_profile".
     */
    public static void sendEventPurchase(String purchaseContext, SkuDetails skuDetails) {
        sendEvent("Purchase", purchaseContext + " " + skuDetails.getSku() + " "
                + skuDetails.getPriceAmountMicros() / 1000000d + " " + skuDetails.getPriceCurrencyCode());
    }
}
