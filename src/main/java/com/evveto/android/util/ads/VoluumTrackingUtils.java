package com.evveto.android.util.ads;

import android.net.Uri;

import com.evveto.android.EvvetoApp;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Impression and click pings for the "app of the day" offer to the Voluum tracker. The placement
 * names where the offer was seen or tapped, e.g. "visitors_app_of_the_day". Pings are sent in the
 * background; a failed one is dropped.
 */
public class VoluumTrackingUtils {

    private static final String TRACKER_URL = "https://YOUR_VOLUUM_TRACKING_DOMAIN/";

    public static void trackImpr(String placement) {
        send("impression", placement);
    }

    public static void trackClick(String placement) {
        send("click", placement);
    }

    private static void send(String event, String placement) {
        Request request = new Request.Builder()
                .url(TRACKER_URL + event + "?placement=" + Uri.encode(placement))
                .build();
        EvvetoApp.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
        });
    }
}
