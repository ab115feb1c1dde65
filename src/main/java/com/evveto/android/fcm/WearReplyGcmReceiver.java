/*
 * Handles the broadcast from the Wear reply action built in EvvetoGcmListenerService. It reads the
 * typed text stored under KEY_QUICK_REPLY_TEXT and sends it as a chat message to the "user_id"
 * carried by the reply intent. It then cancels the chat notification. Intents without remote-input
 * results or text are ignored.
 */
package com.evveto.android.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import com.evveto.android.EvvetoApp;

public class WearReplyGcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            CharSequence replyText = remoteInput.getCharSequence(EvvetoGcmListenerService.KEY_QUICK_REPLY_TEXT);

            if (replyText != null) {
                EvvetoApp.getApiService().sendMessageChat(intent.getStringExtra("user_id"), replyText.toString(), null, null, 1, EvvetoApp.defaultResponse);

                // The cancel runs right after the request is issued, without waiting for the
                // server's answer.
                NotificationManagerCompat.from(context).cancel(EvvetoGcmListenerService.NOTIFICATION_ID_PLAIN);

            }
        }
    }
}
