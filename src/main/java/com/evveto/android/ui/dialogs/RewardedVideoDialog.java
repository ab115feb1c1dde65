package com.evveto.android.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evveto.android.R;
import com.evveto.android.listeners.ILoadingListener;
import com.evveto.android.util.ads.MopubUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

/**
 * Offers a rewarded video for opening a locked visitor. The visitor's user id goes with the video
 * as custom data, so the server's reward callback knows whom to unlock. The listener hears success
 * once the video was watched to the end, and failure when no video can be had; the visitors list
 * opens the row either way. Closing the dialog or the video early reports nothing.
 */
public class RewardedVideoDialog extends BaseDialogFragment implements MoPubRewardedVideoListener {

    private View button;
    private View progress;
    private ILoadingListener loadingListener;

    public static RewardedVideoDialog newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        RewardedVideoDialog dialog = new RewardedVideoDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void show(FragmentManager fragmentManager, ILoadingListener loadingListener) {
        this.loadingListener = loadingListener;
        show(fragmentManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_rewarded_video, container, false);
        button = view.findViewById(R.id.button);
        progress = view.findViewById(R.id.progress);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoPubRewardedVideos.showRewardedVideo(MopubUtils.REWARDED_VIDEO_ID, getArguments().getString("userId"));
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The button stays disabled behind the progress bar until a video is ready.
        MoPubRewardedVideos.setRewardedVideoListener(this);
        if (MoPubRewardedVideos.hasRewardedVideo(MopubUtils.REWARDED_VIDEO_ID)) {
            onRewardedVideoLoadSuccess(MopubUtils.REWARDED_VIDEO_ID);
        } else {
            MoPubRewardedVideos.loadRewardedVideo(MopubUtils.REWARDED_VIDEO_ID);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        MoPubRewardedVideos.setRewardedVideoListener(null);
        super.onDestroyView();
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        progress.setVisibility(View.GONE);
        button.setEnabled(true);
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        finish(false);
    }

    @Override
    public void onRewardedVideoCompleted(String adUnitId) {
        finish(true);
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Reports the outcome once and closes the dialog.
     */
    private void finish(boolean success) {
        if (loadingListener != null) {
            if (success) {
                loadingListener.success();
            } else {
                loadingListener.failure();
            }
            loadingListener = null;
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
