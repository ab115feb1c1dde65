/*
 * On each Firebase token refresh, reads the current instance-ID token and sends it to the app
 * server through registerGCM. It also passes the token to the Facebook app-events logger. The
 * outcome of the server call is stored as the boolean "sentTokenToServer" in the default shared
 * preferences.
 */
package com.evveto.android.fcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evveto.android.EvvetoApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EvvetoInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Assigned in onTokenRefresh before sendRegistrationToServer is called; the callbacks rely on
     * it being set by then.
     */
    private SharedPreferences sharedPreferences;
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            FirebaseInstanceId instance = FirebaseInstanceId.getInstance();

            Log.i("GCM", "Token refreshed");

            // A null or empty token ends the refresh without contacting the server or changing the
            // stored flag.
            if(TextUtils.isEmpty(instance.getToken())) return;
            sendRegistrationToServer(instance.getToken());
            AppEventsLogger.setPushNotificationsRegistrationId(instance.getToken());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRegistrationToServer(final String token){
        EvvetoApp.getApiService().registerGCM(token, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // The flag is only set to true on success. A failure resets it to false.
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            }

            @Override
            public void failure(RetrofitError error) {
                sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            }
        });
    }
}
