/*
 * Inflates the rating layout and enables Rate once a star is chosen. Each button sends the
 * whole-star count and the button name through the API service, then dismisses the dialog. Rate
 * also opens the store page when the count reaches STORE_MIN_STARS, before dismissing.
 */
package com.evveto.android.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;

/**
 * Asks the user to rate the app with 1-5 stars. Both buttons report the stars and the button
 * ("rate" or "later") to the server; a rating of 4 or 5 then opens the app's Play Store page.
 */
public class RateApplicationDialog extends BaseDialogFragment {

    /**
     * Compared with the truncated star count, so a 3.5-star rating gives 3 and does not open the
     * store.
     */
    private static final int STORE_MIN_STARS = 4;

    /**
     * Set in onCreateView and read by sendRate, which runs only from the button clicks.
     */
    private RatingBar ratingBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_rate_app, container, false);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        final View rate = view.findViewById(R.id.rate);

        // Rate stays disabled until at least one star is chosen.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Clearing the stars back to 0 disables Rate again. The listener fires only on
                // changes, so the layout sets the initial state.
                rate.setEnabled(rating >= 1);
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int stars = sendRate("rate");
                if (stars >= STORE_MIN_STARS) {
                    // The store opens before dismissal, because openStore needs getActivity and
                    // startActivity while the fragment is still attached.
                    openStore();
                }
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRate("later");
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    private int sendRate(String button) {
        // The cast truncates: 4.5 becomes 4 and 0.5 becomes 0.
        int stars = (int) ratingBar.getRating();
        EvvetoApp.getApiService().setRateApp(stars, button, EvvetoApp.defaultResponse);
        return stars;
    }

    private void openStore() {
        final String appPackageName = getActivity().getPackageName();
        try {
            // The market scheme targets an installed store app. If no activity handles it, the web
            // page URL is tried instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
