/*
 * Starts the token registration service when Google Play services are available and no token is
 * marked as sent. The sent flag lives in default shared preferences under SENT_TOKEN_TO_SERVER;
 * clearTokenToServer sets it false so the next startService call starts the service again. Each
 * getInstance call builds a new helper holding the given Activity, which the error dialog needs.
 */
package com.evveto.android.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class FcmHelperRegister {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    private Activity context;

    private FcmHelperRegister(Activity context) {
        this.context = context;
    }

    public static FcmHelperRegister getInstance(Activity context) {
        return new FcmHelperRegister(context);
    }

    public static void clearTokenToServer(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
    }

    public void startService() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (checkPlayServices()) {
            // Start the registration service unless the token was already sent.
            if (!sharedPreferences.getBoolean(SENT_TOKEN_TO_SERVER, false)) {
                Intent intent = new Intent(context, RegistrationIntentService.class);
                context.startService(intent);
            } else {
                // With the flag already true, only a log line is written and no service starts.
                Log.i("GCM", "Is ready send to server.");
            }
        }
    }

    /**
     * Returns true only on SUCCESS; otherwise shows the resolution dialog if the error is user
     * resolvable and the activity is not finishing, else logs and shows a toast, returning false
     * in every failing case.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                if (!context.isFinishing())
                    googleAPI.getErrorDialog(context, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("GCM", "This device is not supported.");
                Toast.makeText(context, "Push notifications not supported!", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }
}
