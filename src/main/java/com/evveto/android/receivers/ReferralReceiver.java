package com.evveto.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.evveto.android.service.InstallHelperService;
import com.evveto.android.util.PreferenceManagerUtils;

import io.branch.referral.InstallListener;

/**
 * Handles the install referrer broadcast: forwards it to the Branch, Analytics campaign and
 * conversion-tracking receivers, stores a non-empty referrer string in preferences, then enqueues
 * InstallHelperService work.
 */
public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each library receiver is created fresh and gets the same context and intent in turn.
        new InstallListener().onReceive(context, intent);
        new CampaignTrackingReceiver().onReceive(context, intent);
        new InstallReceiver().onReceive(context, intent);

        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer)) {
            PreferenceManagerUtils.setReferralInstall(context, referrer);
        }

        // Work is enqueued even when no referrer was present, with an empty intent, since the
        // install service reads nothing from it.
        JobIntentService.enqueueWork(context, InstallHelperService.class,
                InstallHelperService.JOB_ID, new Intent());

    }
}
