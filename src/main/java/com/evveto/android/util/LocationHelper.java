/*
 * Wraps LocationManager for single fixes. fetchLocation registers one Request with each enabled
 * provider and also posts that Request as a delayed timeout on a main-thread Handler. Whichever
 * comes first, a fix or the timeout, claims the result through Request.finish, which removes both,
 * so each fetch reports at most once. getCachedLocation only reads stored fixes and starts
 * nothing. Callers subclass LocationResponse.
 */
package com.evveto.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One-off location fixes from the framework's LocationManager (GPS and network providers), and
 * the newest last-known fix. Callbacks run on the main thread.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";
    /**
     * Type and code pairs handed to onLocationFailed: no enabled provider, or a SecurityException
     * while registering.
     */
    private static final String FAILED_PROVIDER = "provider";
    private static final String FAILED_PERMISSION = "permission";
    private static final int ERROR_NO_PROVIDER = 1;
    private static final int ERROR_NO_PERMISSION = 2;

    private final LocationManager locationManager;
    /**
     * Uses the same looper the location updates are delivered on, so fixes and the timeout never
     * run at the same time and Request needs no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks every enabled provider for a fix. The first fix goes to onLocationAcquired; without one
     * within timeoutMs, onTimeout. With no enabled provider, or no location permission,
     * onLocationFailed at once.
     */
    public void fetchLocation(int timeoutMs, final LocationResponse response) {
        List<String> providers = new ArrayList<>();
        // Only GPS and network are asked here, while getCachedLocation reads every provider.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            response.onLocationFailed(FAILED_PROVIDER, ERROR_NO_PROVIDER);
            return;
        }
        Request request = new Request(response);
        try {
            for (String provider : providers) {
                // Zero minimum time and distance ask for fixes as soon as possible. finish drops
                // the listener after the first one.
                locationManager.requestLocationUpdates(provider, 0, 0, request, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // If a later provider throws, registrations already made for this request are undone.
            // The timeout is never posted on this path.
            locationManager.removeUpdates(request);
            response.onLocationFailed(FAILED_PERMISSION, ERROR_NO_PERMISSION);
            return;
        }
        handler.postDelayed(request, timeoutMs);
    }

    /**
     * The newest last-known fix of all providers, or null when there is none or no permission.
     */
    public Location getCachedLocation() {
        Location best = null;
        // getProviders(false) also lists disabled providers, so an older fix from a provider that
        // is now off can still be returned.
        for (String provider : locationManager.getProviders(false)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Replaces best only with a strictly newer fix, so of two fixes with equal time
                // the first one listed is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // A provider without permission is skipped and the rest still count. With none
                // readable, the result is null.
                Log.w(TAG, "No permission for " + provider);
            }
        }
        return best;
    }

    /**
     * One pending fetch: a location listener that is also its own time-out.
     */
    private class Request implements LocationListener, Runnable {
        private final LocationResponse response;
        /**
         * Set by the first finish. It is read and written only on the main thread, where both
         * updates and the timeout run.
         */
        private boolean done;

        Request(LocationResponse response) {
            this.response = response;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (finish()) {
                response.onLocationAcquired(location);
            }
        }

        @Override
        public void run() {
            if (finish()) {
                response.onTimeout();
            }
        }

        /**
         * Claims the single result: it returns true only on the first call and cancels the pending
         * timeout and the updates so neither reports again.
         */
        private boolean finish() {
            if (done) {
                return false;
            }
            done = true;
            handler.removeCallbacks(this);
            locationManager.removeUpdates(this);
            return true;
        }

        /**
         * Provider status changes are ignored. Only a fix or the timeout ends a request.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Only onLocationAcquired must be implemented. The failure and timeout hooks just log unless
     * overridden.
     */
    public abstract static class LocationResponse {
        public abstract void onLocationAcquired(Location location);

        public void onLocationFailed(String type, int errorCode) {
            Log.w(TAG, "Location failed: " + type + " (" + errorCode + ")");
        }

        public void onTimeout() {
            Log.w(TAG, "Location timed out");
        }
    }
}
