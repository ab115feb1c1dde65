package com.evveto.android.service;

import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.badoo.mobile.util.WeakHandler;
import com.evveto.android.EvvetoApp;
import com.evveto.android.api.model.payment.PaymentResponse;
import com.evveto.android.util.PreferenceManagerUtils;

/**
 * JobIntentService that supplies payment bundle data to bus subscribers. It prefers the copy
 * cached in preferences and otherwise fetches it synchronously from the API and caches it. The
 * result is posted on the main thread, and if neither source yields data nothing is posted.
 */
public class PurchaseDataService extends JobIntentService {

    public static final int JOB_ID = 1001;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        PaymentResponse payments = PreferenceManagerUtils.getPayments(this);
        if (payments != null) {
            final PaymentResponse apiResponse = payments;
            // Posting is moved to the main looper, so subscribers get the event on the UI thread
            // rather than the job's worker thread.
            new WeakHandler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EvvetoApp.getBus().post(apiResponse);
                }
            });
        } else {
            // A blocking call, allowed here because onHandleWork runs off the main thread.
            final PaymentResponse apiResponse = EvvetoApp.getApiService().getPaymentsBundle();
            if (apiResponse != null) {
                PreferenceManagerUtils.setPayments(this, apiResponse);
                new WeakHandler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EvvetoApp.getBus().post(apiResponse);
                    }
                });
            }
        }
    }
}
