/*
 * Registers the current Firebase token on request, on the IntentService worker thread. It follows
 * the same steps as EvvetoInstanceIDListenerService: read the token, send it through registerGCM,
 * and hand it to AppEventsLogger. A null or empty token stops the work. Unlike the refresh
 * service, a failed server call leaves "sentTokenToServer" unchanged.
 */
package com.evveto.android.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evveto.android.EvvetoApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationIntentService extends IntentService {

    private SharedPreferences sharedPreferences;

    public RegistrationIntentService(String name) {
        super(name);
    }

    /**
     * Android creates services through a public no-argument constructor; the class name becomes
     * the worker thread's name.
     */
    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            FirebaseInstanceId instance = FirebaseInstanceId.getInstance();

            Log.i("GCM", "Token requested");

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
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            }

            // Failure writes nothing, so a "sentTokenToServer" value of true from an earlier
            // success survives a later failed attempt.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
