package com.evveto.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evveto.android.EvvetoApp;
import com.evveto.android.event.ConnectionEvent;

/**
 * Broadcast receiver that turns connectivity changes into ConnectionEvent posts on the app's bus.
 * It reads the active network from ConnectivityManager and posts WIFI or MOBILE with CONNECT, or
 * NONE with DISCONNECT when there is no active network.
 */
public class InternetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection at all, which is the only case that posts
        // DISCONNECT.
        if (activeNetwork != null) {

            // Only Wi-Fi and mobile types post an event; an active network of any other type, such
            // as ethernet, posts nothing.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                EvvetoApp.getBus().post(new ConnectionEvent(ConnectionEvent.ConnectType.WIFI, ConnectionEvent.Status.CONNECT));
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                EvvetoApp.getBus().post(new ConnectionEvent(ConnectionEvent.ConnectType.MOBILE, ConnectionEvent.Status.CONNECT));
            }

        } else {

            EvvetoApp.getBus().post(new ConnectionEvent(ConnectionEvent.ConnectType.NONE, ConnectionEvent.Status.DISCONNECT));
        }
    }

}
