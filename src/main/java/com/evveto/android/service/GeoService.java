package com.evveto.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evveto.android.EvvetoApp;
import com.evveto.android.util.LocationHelper;

/**
 * Started service that gets a device location and sends its latitude and longitude to the API. It
 * asks LocationHelper for a fix with a timeout value of 15000; on timeout or failure it falls back
 * to the helper's cached location. Every path ends with stopSelf for the start id that triggered
 * it, and the service is not recreated if its process dies.
 */
public class GeoService extends Service {

    private static final String ACTION_DOWNLOAD_GEO = "com.evveto.android.service.action.GEO";

    /**
     * The action is set, but onStartCommand never reads it, so every start runs the same location
     * fetch.
     */
    public static void startActionGeo(Context context) {
        Intent intent = new Intent(context, GeoService.class);
        intent.setAction(ACTION_DOWNLOAD_GEO);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null means clients can only start it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command creates its own helper, which the timeout and failure callbacks read
        // their cached location from.
        LocationHelper locationHelper = new LocationHelper(this);
        locationHelper.fetchLocation(15000, new LocationHelper.LocationResponse() {
            @Override
            public void onLocationAcquired(Location location) {
                if (location != null) {
                    getAddress(location);
                    EvvetoApp.getApiService().setCoordinate(location.getLatitude(), location.getLongitude(), EvvetoApp.defaultResponse);
                }
                // stopSelf(startId) stops the service only if no newer start command has arrived,
                // so overlapping starts each finish their own fetch.
                GeoService.this.stopSelf(startId);
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                // On timeout the helper's cached location is used instead; a null cache means no
                // coordinate is sent.
                Location location = locationHelper.getCachedLocation();
                if (location != null) {
                    getAddress(location);
                    EvvetoApp.getApiService().setCoordinate(location.getLatitude(), location.getLongitude(), EvvetoApp.defaultResponse);
                }
                GeoService.this.stopSelf(startId);
            }

            @Override
            public void onLocationFailed(String type, int errorCode) {
                super.onLocationFailed(type, errorCode);
                Location location = locationHelper.getCachedLocation();
                if (location != null) {
                    getAddress(location);
                    EvvetoApp.getApiService().setCoordinate(location.getLatitude(), location.getLongitude(), EvvetoApp.defaultResponse);
                }
                GeoService.this.stopSelf(startId);
            }
        });

        // START_NOT_STICKY: if the process is killed, the service is not recreated until it is
        // started again.
        return START_NOT_STICKY;
    }

    private void getAddress(Location location) {
    }
}
