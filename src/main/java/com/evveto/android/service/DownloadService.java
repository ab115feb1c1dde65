package com.evveto.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evveto.android.EvvetoApp;
import com.evveto.android.api.model.complaints.ComplaintsResponse;
import com.evveto.android.api.model.interests.InterestsResponse;
import com.evveto.android.api.model.stickers.StickersResponse;
import com.evveto.android.util.PreferenceManagerUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * IntentService that fetches reference data from the API and caches it in preferences. The intent
 * action chooses stickers, interests, complaints or all three; each load sends an asynchronous
 * Retrofit request and saves the response only when its validate() returns true. Failures are
 * ignored, so whatever was stored before stays in place.
 */
public class DownloadService extends IntentService {
    public static final String ACTION_DOWNLOAD_STICKERS = "com.evveto.android.service.action.ACTION_DOWNLOAD_STICKERS";
    public static final String ACTION_DOWNLOAD_INTERESTS = "com.evveto.android.service.action.ACTION_DOWNLOAD_INTERESTS";
    public static final String ACTION_DOWNLOAD_COMPLAINTS = "com.evveto.android.service.action.ACTION_DOWNLOAD_COMPLAINTS";
    public static final String ACTION_DOWNLOAD_ALL = "com.evveto.android.service.action.ACTION_DOWNLOAD_ALL";

    public DownloadService() {
        super("DownloadSticker");
    }

    /**
     * The data string becomes the intent action, so it should be one of the ACTION_ constants; any
     * other string reaches onHandleIntent and matches no branch.
     */
    public static void startActionDownload(Context context, @NonNull String data) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(data);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is replaced with an empty one; its null action matches no constant, so
        // nothing loads.
        if (intent == null) {
            intent = new Intent();
        }
        // Constants sit on the left of equals, so a null action compares false rather than
        // throwing.
        if (ACTION_DOWNLOAD_STICKERS.equals(intent.getAction())) {
            loadStickers();
        } else if (ACTION_DOWNLOAD_INTERESTS.equals(intent.getAction())) {
            loadInterests();
        } else if (ACTION_DOWNLOAD_COMPLAINTS.equals(intent.getAction())) {
            loadComplaints();
        } else if (ACTION_DOWNLOAD_ALL.equals(intent.getAction())) {
            // The three requests start back to back without waiting, and their callbacks can
            // complete in any order.
            loadStickers();
            loadInterests();
            loadComplaints();
        }

    }


    /**
     * The callback runs after onHandleIntent has returned, so it stores through the application
     * context instead of relying on the service still running.
     */
    private void loadStickers() {
        EvvetoApp.getApiService().getStickers(new Callback<StickersResponse>() {

            @Override
            public void success(StickersResponse stickersResponse, Response response) {
                // A response failing validate() is dropped and the stored stickers stay unchanged.
                if (stickersResponse.validate()) {
                    PreferenceManagerUtils.setStickers(getApplicationContext(), stickersResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void loadInterests() {
        EvvetoApp.getApiService().getInterests(new Callback<InterestsResponse>() {
            @Override
            public void success(InterestsResponse stickersResponse, Response response) {
                // Same validate-then-store pattern as loadStickers, saving to the interests
                // preference.
                if (stickersResponse.validate()) {
                    PreferenceManagerUtils.setInterests(getApplicationContext(), stickersResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void loadComplaints() {
        EvvetoApp.getApiService().getComplaints(new Callback<ComplaintsResponse>() {
            @Override
            public void success(ComplaintsResponse stickersResponse, Response response) {
                // Same validate-then-store pattern, saving to the complaints preference.
                if (stickersResponse.validate()) {
                    PreferenceManagerUtils.setComplaints(getApplicationContext(), stickersResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

}
