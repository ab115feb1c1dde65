/*
 * Broadcast receiver that reports a push event as "delete" through trackPush, passing the user id
 * and the partner id, type and deliver id from the intent extras, with type defaulting to 0.
 */
package com.evveto.android.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evveto.android.EvvetoApp;

public class DeleteGcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EvvetoApp.getApiService().trackPush(EvvetoApp.getUser_2().id(context),
                intent.getStringExtra("login_partner_id"),
                "delete",
                intent.getIntExtra("type", 0),
                intent.getStringExtra("deliver_id"),
                EvvetoApp.defaultResponse);
    }
}
