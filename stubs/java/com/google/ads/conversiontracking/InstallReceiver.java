// Stand-in for the AdWords conversion tracking SDK (not served by any registry): the
// install-referrer broadcast is logged instead of being reported to AdWords.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AdWordsConversion", "Install referrer: " + intent.getStringExtra("referrer"));
    }
}
