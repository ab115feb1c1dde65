/*
 * Shows a short upsell dialog whose title, text, icon and analytics screen name are chosen by an
 * Event ordinal passed in the arguments under "event". Each Event also sets the context string
 * that is later handed to PremiumDialog. For the two timed limit events, the dialog shows a
 * countdown to the limit reset stored in the cached warmup data, updated once a second. Tapping
 * the button opens PremiumDialog with that context and dismisses this dialog. ButterKnife binds
 * the views in onCreateView before configDialog fills them, and the countdown is cancelled in
 * onDestroyView.
 */
package com.evveto.android.ui.dialogs;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.warmup.WarmupResponse;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PreferenceManagerUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PremiumPromoDialog extends BaseDialogFragment {

    /**
     * Two-digit hours, minutes and seconds, e.g. 01:05:09; hours do not wrap at 24, so 30 hours
     * show as 30:00:00.
     */
    private static final String FORMAT = "%02d:%02d:%02d";
    @BindView(R.id.title)
    protected TextView title;
    @BindView(R.id.text)
    protected TextView text;
    @BindView(R.id.timer)
    protected TextView timer;
    @BindView(R.id.icon)
    protected ImageView icon;
    @BindView(R.id.timer_block)
    protected LinearLayout timerBlock;
    @BindView(R.id.button)
    protected Button button;

    /**
     * Empty until configDialog picks an Event; without an "event" argument, the button opens
     * PremiumDialog with an empty context.
     */
    private String premiumContext;
    private CountDownTimer countDownTimer;

    /**
     * Fragments are recreated through this public no-argument constructor, so setup goes through
     * the arguments bundle instead.
     */
    public PremiumPromoDialog() {
        premiumContext = "";
    }

    /**
     * The bundle is expected to hold an Event ordinal under "event".
     */
    public static PremiumPromoDialog newInstance(Bundle bundle) {
        PremiumPromoDialog premiumPromoDialog = new PremiumPromoDialog();
        premiumPromoDialog.setArguments(bundle);
        return premiumPromoDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        // Drops the title area; the next line lets a tap outside the dialog close it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        final View view = inflater.inflate(R.layout.dialog_premium_promo, container, false);
        // Binding must come before configDialog, which writes to the bound views.
        ButterKnife.bind(this, view);
        if (getArguments() != null && getArguments().containsKey("event")) {
            // Only reached when the key exists; an ordinal outside 0 to 9 becomes PREMIUM through
            // fromInt.
            configDialog(getArguments().getInt("event", Event.PREMIUM.ordinal()));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Null when no timed Event ran or when no valid warmup data existed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Each case sets an analytics screen name, fills the views and records the context string that
     * the button passes on; only LIKE_TIME and MESSAGES_END also start the countdown.
     */
    private void configDialog(int id) {
        switch (Event.fromInt(id)) {
            case USER_FILTER:
                AnalyticUtils.setScreenName("Premium_promo_user_filter");
                setUpDataToViews(R.string.premium_promo_dialog_title_filter, R.string.premium_promo_dialog_text_filter, R.drawable.limit_reached_messages);
                premiumContext = "filters_promo";
                break;
            case LIKE_TIME:
                AnalyticUtils.setScreenName("Premium_promo_like_limit_timer");
                setUpDataToViews(R.string.premium_promo_dialog_title_like_timer, R.string.premium_promo_dialog_text_like_timer, R.drawable.limit_reached_likes);
                setUpTimer();
                premiumContext = "evveto_unlimited_likes";
                break;
            case LIKE_POPULAR:
                AnalyticUtils.setScreenName("Premium_promo_like_limit_to_popular");
                setUpDataToViews(R.string.premium_promo_dialog_title_like_popular, R.string.premium_promo_dialog_text_like_popular, R.drawable.limit_reached_likes);
                premiumContext = "max_number_likes";
                break;
            case MUTUAL:
                AnalyticUtils.setScreenName("Premium_promo_mutual");
                setUpDataToViews(R.string.premium_promo_dialog_title_mutual, R.string.premium_promo_dialog_text_mutual, R.drawable.mutual_only);
                premiumContext = "mutual_only";
                break;
            case USER_POPULAR:
                AnalyticUtils.setScreenName("Premium_promo_user_popular");
                setUpDataToViews(R.string.premium_promo_dialog_title_popular, R.string.premium_promo_dialog_text_popular, R.drawable.too_popular);
                premiumContext = "many_unread_messages";
                break;
            case MESSAGES_END:
                AnalyticUtils.setScreenName("Premium_promo_messages_limit_timer");
                setUpDataToViews(R.string.premium_promo_dialog_title_messages_end, R.string.premium_promo_dialog_text_messages_end, R.drawable.limit_reached_messages);
                setUpTimer();
                premiumContext = "no_limits_messages";
                break;
            case BUY_PREMIUM:
                AnalyticUtils.setScreenName("Premium_promo_messages_limit");
                setUpDataToViews(R.string.premium_promo_dialog_title_premium_buy, R.string.premium_promo_dialog_text_premium_buy, R.drawable.premium_needed);
                premiumContext = "max_number_messages";
                break;
            case PREMIUM:
                AnalyticUtils.setScreenName("Premium_promo_messages_no_deep");
                setUpDataToViews(R.string.premium_promo_dialog_title_premium, R.string.premium_promo_dialog_text_premium, R.drawable.premium_needed);
                premiumContext = "max_deep";
                break;
            case SEARCH:
                AnalyticUtils.setScreenName("Premium_promo_global_search");
                setUpDataToViews(R.string.premium_promo_dialog_title_global_search, R.string.premium_promo_dialog_text_global_search, R.drawable.search_globally_425);
                premiumContext = "evveto_global_search";
                break;
            case VISITORS:
                AnalyticUtils.setScreenName("Premium_promo_visitors");
                setUpDataToViews(R.string.premium_promo_dialog_title_premium, R.string.premium_promo_dialog_text_visitors, R.drawable.premium_needed);
                premiumContext = "evveto_global_search";
                break;
        }
    }

    private void setUpTimer() {
        WarmupResponse warmupResponse = PreferenceManagerUtils.getWarmup(getContext());
        // Without valid warmup data, no countdown starts and the timer block keeps its layout
        // visibility.
        if (warmupResponse != null && warmupResponse.validate()) {
            // tsResetLimit is in seconds.
            long resetTimeMs = warmupResponse.data.tsResetLimit * 1000L;
            long currentTime = EvvetoApp.getCurrentDate().getTime();
            timerBlock.setVisibility(View.VISIBLE);
            // The duration is the reset time minus the app's current time, both in ms. A reset at
            // 1,000,000 s with the clock at 999,000,000 ms counts down 1,000,000 ms, which is 16
            // minutes 40 seconds.
            countDownTimer = new CountDownTimer(resetTimeMs - currentTime, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Hours are shown whole; minutes and seconds have the larger unit removed. For
                    // 3,725,000 ms this gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5
                    // seconds, shown as 01:02:05.
                    timer.setText(
                            String.format(
                                    Locale.getDefault(),
                                    FORMAT,
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                            TimeUnit.HOURS.toMinutes(
                                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                            TimeUnit.MINUTES.toSeconds(
                                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                            )
                    );
                }

                // Nothing happens when the timer ends; the last tick's text stays on screen.
                public void onFinish() {

                }
            }.start();
        }
    }

    /**
     * Needs the bound views, so it only runs after ButterKnife.bind.
     */
    private void setUpDataToViews(@StringRes int string, @StringRes int string2, @DrawableRes int drawable) {
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
        title.setText(string);
        text.setText(string2);
    }

    @OnClick(R.id.button)
    protected void onPremiumButtonClick() {
        // Skipped once the fragment manager is destroyed, since a dialog cannot be shown through
        // it then. Otherwise the full offer opens with this dialog's context, and this dialog
        // closes without needing saved state.
        if (!getFragmentManager().isDestroyed()) {
            AnalyticUtils.sendEvent("Premium promo", "Click premium dialog with context: " + premiumContext);
            PremiumDialog.newInstance(premiumContext).show(getFragmentManager());
            dismissAllowingStateLoss();
        }
    }

    public static enum Event {
        USER_FILTER, LIKE_TIME, LIKE_POPULAR, MUTUAL, USER_POPULAR, MESSAGES_END, BUY_PREMIUM, PREMIUM, SEARCH, VISITORS;

        /**
         * Maps a stored ordinal back to its Event; values 0 to 9 follow declaration order, and any
         * other value falls back to PREMIUM.
         */
        public static Event fromInt(int integer) {
            switch (integer) {
                case 0:
                    return USER_FILTER;
                case 1:
                    return LIKE_TIME;
                case 2:
                    return LIKE_POPULAR;
                case 3:
                    return MUTUAL;
                case 4:
                    return USER_POPULAR;
                case 5:
                    return MESSAGES_END;
                case 6:
                    return BUY_PREMIUM;
                case 7:
                    return PREMIUM;
                case 8:
                    return SEARCH;
                case 9:
                    return VISITORS;
                default:
                    return PREMIUM;
            }
        }
    }

}
