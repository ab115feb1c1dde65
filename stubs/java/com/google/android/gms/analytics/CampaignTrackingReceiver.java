// Stand-in for Play services analytics (not served by any registry): the install-referrer
// broadcast is logged instead of being sent to Google Analytics.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTracking", "Install referrer: " + intent.getStringExtra("referrer"));
    }
}
