/*
 * Shows a subscription offer dialog: a six-slide promotional carousel that advances itself every
 * five seconds, above a row of purchase buttons built from stored payment plans that also have
 * store price details. Each button shows the plan length, a per-month price and an optional
 * discount badge. Tapping a button records a checkout step and hands the plan id to MainActivity's
 * buySubscription, whose callback swaps this dialog for a success or failure message dialog. The
 * context string given to newInstance stays in the arguments and goes to the tracking calls and to
 * the purchase. The button row is built in onViewCreated and rebuilt whenever a PaymentResponse
 * arrives on the event bus, which this dialog joins in onStart and leaves in onStop.
 */
package com.evveto.android.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.badoo.mobile.util.WeakHandler;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.payment.PaymentResponse;
import com.evveto.android.api.model.payment.Subs;
import com.evveto.android.listeners.ILoadingListener;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.view.ViewPagerCustomDuration;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PaymentsTracking;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.evveto.android.util.innapp.SkuDetails;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.viewpagerindicator.CirclePageIndicator;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PremiumDialog extends BaseDialogFragment {

    /**
     * Context keys that callers pass to newInstance; the value is sent as-is to tracking and to
     * the purchase request. CONTEXT_MESSAGES_END and CONTEXT_FUNNEL_MESSAGE hold the same string,
     * so they are reported identically.
     */
    public static final String CONTEXT_FILTER = "filters_promo";
    public static final String CONTEXT_PROFILE = "evveto_profile";
    public static final String CONTEXT_GLOBAL_SEARCH = "evveto_global_search";
    public static final String CONTEXT_POPULAR = "many_unread_messages";
    public static final String CONTEXT_HOT = "evveto_hot_users";
    public static final String CONTEXT_LIKES_POPULAR = "max_number_likes";
    public static final String CONTEXT_LIKES_TIMER = "evveto_unlimited_likes";
    public static final String CONTEXT_FUNNEL_LIKES = "no_limits_likes";
    public static final String CONTEXT_MUTUAL = "mutual_only";
    public static final String CONTEXT_MESSAGE = "evveto_vip_sort";
    public static final String CONTEXT_MESSAGES_END = "no_limits_messages";
    public static final String CONTEXT_PREMIUM_BUY = "max_number_messages";
    public static final String CONTEXT_FUNNEL_MESSAGE = "no_limits_messages";
    public static final String CONTEXT_VISITORS = "evveto_visitors";
    public static final String CONTEXT_PREMIUM = "max_deep";
    public static final String CONTEXT_ADS = "evveto_no_ads";
    public static final String CONTEXT_PIC_DOWNLOAD = "evveto_pic_download";

    /**
     * Page index for the auto-swipe step; it is re-read from the pager on each step, so a manual
     * swipe is picked up.
     */
    private int currentPage = 0;
    private ImageView background;
    /**
     * Carries the swipe step from the Timer's background thread onto the main thread, where views
     * may be changed.
     */
    private WeakHandler handler = new WeakHandler();
    /**
     * Written by the pager's touch listener on the main thread and read by the timer thread; it is
     * true between a finger-down and a finger-up, and timer ticks skip the swipe while it is true.
     */
    private boolean isPause;
    /**
     * Created in onCreateView and cancelled in onDestroyView, so each view gets its own auto-swipe
     * timer.
     */
    private Timer swipeTimer;

    /**
     * Stores the context under the key "context", which onViewCreated and the purchase click read
     * back through getArguments.
     */
    public static PremiumDialog newInstance(String context) {
        Bundle args = new Bundle();
        args.putString("context", context);
        PremiumDialog premiumDialog = new PremiumDialog();
        premiumDialog.setArguments(args);
        return premiumDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on the fragment being shown as a dialog, since getDialog() supplies the window
        // that gets the rounded background.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        View view = inflater.inflate(R.layout.dialog_premium, container, false);
        background = (ImageView) view.findViewById(R.id.background);
        final ViewPagerCustomDuration viewPager = (ViewPagerCustomDuration) view.findViewById(R.id.viewPager);
        CirclePageIndicator titles = (CirclePageIndicator) view.findViewById(R.id.titles);
        viewPager.setAdapter(new CustomPagerAdapter(getActivity()));
        titles.setViewPager(viewPager);
        titles.setCentered(true);
        titles.setSnap(true);
        titles.setStrokeWidth(0);
        // The indicator dot radius is converted from dp: 5 dp on tablets, 3 dp on phones.
        titles.setRadius(Utils.pxFromDp(getActivity(), getResources().getBoolean(R.bool.isTablet) ? 5F : 3F));
        titles.setFillColor(Color.parseColor("#fda729"));
        titles.setPageColor(Color.parseColor("#b0bec5"));
        // The factor is passed to the custom pager's scroll duration: 4 on tablets, 3 on phones.
        viewPager.setScrollDurationFactor(getResources().getBoolean(R.bool.isTablet) ? 4D : 3D);
        // Keeps up to three pages on each side of the current one attached, so nearby slides are
        // not rebuilt as the carousel advances.
        viewPager.setOffscreenPageLimit(3);
        // setting desired size of viewPager basing on layout
        View dummyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_prem_prom, null);
        // Measures one slide layout with no constraints to get its natural height. The pager is
        // then fixed to that height, because a ViewPager does not size itself to the height of its
        // pages.
        dummyView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = dummyView.getMeasuredHeight();
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        // Loads the cover asynchronously; target tiles it into the background once the load
        // finishes.
        Picasso.with(getActivity()).load(R.drawable.ad_cover).into(target);

        /*Pause automatic swiping while the user touches the ViewPager*/
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only down and up change the flag; other actions, such as a move, leave it as it
                // is.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    isPause = false;
                } else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    isPause = true;
                }
                // Returning false leaves the event to the pager, so manual swiping still works.
                return false;
            }
        });


        // Advances one page and wraps after the last one. From page 5, currentPage becomes 6, is
        // reset to 0, and the pager animates back to the first slide.
        final Runnable Update = new Runnable() {
            public void run() {
                currentPage = viewPager.getCurrentItem();
                currentPage++;
                // 6 is the page count returned by getCount(); change both together.
                if (currentPage == 6) {
                    currentPage = 0;

                }
                viewPager.setCurrentItem(currentPage, true);


            }
        };



        // The task first fires after 5 seconds and then every 5 seconds on the Timer's own thread.
        // It only posts Update to the handler, which runs it on the main thread.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // A tick that falls during a touch is skipped, so the next swipe comes at the
                // first tick after release.
                if(!isPause) {

                    handler.post(Update);

                }
            }
        }, 5000, 5000);

        return view;
    }

    /**
     * Receives the cover bitmap. isAdded() drops a result that arrives after the fragment is
     * detached, when getResources() would throw.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (isAdded()) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                // Repeat tiling in both directions fills the background with the bitmap as a
                // pattern instead of stretching it.
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                background.setBackground(bitmapDrawable);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Builds each carousel slide on demand from its position; the page view itself is the key
     * object, which isViewFromObject compares by identity.
     */
    class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The adapter must attach the page to the container itself and return it; destroyItem
            // later removes that same view.
            View layout = getSlide(LayoutInflater.from(mContext), collection, position);
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        private View getSlide(LayoutInflater inflater, ViewGroup collection, int position) {
            // Inflates with the pager as parent so layout params apply, but does not attach,
            // because instantiateItem adds the view itself.
            View view = inflater.inflate(R.layout.view_prem_prom, collection, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView text = (TextView) view.findViewById(R.id.text);
            title.setText(getTitle(position));
            text.setText(getText(position));
            Picasso.with(mContext).load(getImage(position)).into(image);
            return view;
        }

        /**
         * Positions 0 to 5 map to the six promo titles; any other position yields an empty string.
         */
        private String getTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.prom_mess_1);
                case 1:
                    return getString(R.string.prom_mess_2);
                case 2:
                    return getString(R.string.prom_mess_3);
                case 3:
                    return getString(R.string.prom_mess_4);
                case 4:
                    return getString(R.string.prom_mess_5);
                case 5:
                    return getString(R.string.prom_mess_6);
                default:
                    return "";
            }
        }

        private String getText(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.prom_mess_1_text);
                case 1:
                    return getString(R.string.prom_mess_2_text);
                case 2:
                    return getString(R.string.prom_mess_3_text);
                case 3:
                    return getString(R.string.prom_mess_4_text);
                case 4:
                    return getString(R.string.prom_mess_5_text);
                case 5:
                    return getString(R.string.prom_mess_6_text);
                default:
                    return "";
            }
        }

        /**
         * Maps a slide position to its icon; an unmapped position returns 0.
         */
        @DrawableRes
        private int getImage(int position) {
            switch (position) {
                case 0:
                    return R.drawable.ic_no_ads;
                case 1:
                    return R.drawable.ic_search_globally;
                case 2:
                    return R.drawable.ic_unlimited_likes;
                case 3:
                    return R.drawable.ic_first_on_the_list;
                case 4:
                    return R.drawable.ic_unlock_all_visitors;
                case 5:
                    return R.drawable.ic_know_when_your_messages;
                case 6:
                    return R.drawable.top_users;
                default:
                    return 0;
            }
        }

        @Override
        public int getCount() {
            // Six slides; the wrap to 0 in Update depends on this count.
            return 6;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view creation logs a Show event and tracking step 1 with the caller's context; the
        // buttons are built at once if the data is already cached.
        AnalyticUtils.sendEvent("PremiumDialog", "Show");
        PaymentsTracking.getInstance().trackStep(1, getArguments().getString("context"));
        createSubs(view);
    }

    /**
     * Does nothing until both the stored payments and the inventory exist. The group is cleared
     * before the buttons are added to it.
     */
    private void createSubs(View view) {
        // Plans supply the length, discount and active flag, and the inventory supplies the store
        // price and currency; if either is missing, onPurchaseDataLoad calls this again when
        // payment data arrives.
        final LinearLayout subGroup = (LinearLayout) view.findViewById(R.id.group);
        if (PreferenceManagerUtils.getPayments(getContext()) != null) {
            if (EvvetoApp.getInventory() != null) {
                List<Subs> subs = PreferenceManagerUtils.getPayments(getContext()).getSubs();
                // Clearing first keeps repeated calls from bus events from stacking duplicate
                // buttons.
                subGroup.removeAllViews();
                // Sorts the shortest plan first, so buttons are added in order, e.g. 30, 90, then
                // 365 days.
                Collections.sort(subs, new Comparator<Subs>() {
                    @Override
                    public int compare(Subs o1, Subs o2) {
                        return o1.days - o2.days;
                    }
                });
                for (final Subs sub : subs) {
                    // Inactive plans and plans the store has no details for are skipped, so there
                    // can be fewer buttons than stored plans.
                    if (sub.isActive && EvvetoApp.getInventory().hasDetails(sub.id)) {

                        View button = View.inflate(getActivity(), R.layout.button_prem, null);
                        button.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The result dialog is built before the purchase starts, so either
                                // callback can fill it in and show it.
                                final View dialogView = View.inflate(getContext(), R.layout.dialog_premium_purchase, null);
                                final MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                                        .customView(dialogView, false)
                                        .positiveText(R.string.close)
                                        .build();
                                // Checkout step 3 carries the price in currency units, micros
                                // divided by one million (4990000 becomes 4.99), and the plan
                                // length in seconds (30 days becomes 2592000).
                                SkuDetails details = EvvetoApp.getInventory().getSkuDetails(sub.id);
                                if (details != null) {
                                    PaymentsTracking.getInstance().trackStep(
                                            3,
                                            getArguments().getString("context"),
                                            BigDecimal.valueOf(((double)details.getPriceAmountMicros())/1_000_000),
                                            details.getPriceCurrencyCode(),
                                            TimeUnit.SECONDS.convert(sub.days, TimeUnit.DAYS)
                                            );
                                }
                                // After this event, the hosting activity runs the purchase; the
                                // cast below requires that activity to be MainActivity.
                                AnalyticUtils.sendEvent("PremiumDialog", "StartChooseBuy");
                                ((MainActivity) getActivity()).buySubscription(getArguments().getString("context"), sub.id, new ILoadingListener() {
                                    @Override
                                    public void success() {
                                        // The callback may arrive after this dialog is gone, and
                                        // isAdded() skips it then. Otherwise it sets the message
                                        // and image, dismisses this dialog without needing saved
                                        // state, and shows the result dialog in its place.
                                        if (isAdded()) {
                                            ((TextView) dialogView.findViewById(R.id.text)).setText(R.string.premium_status_success);
                                            Picasso.with(getContext()).load(R.drawable.thank_you_image).into((ImageView) dialogView.findViewById(R.id.image));
                                            dismissAllowingStateLoss();
                                            materialDialog.show();
                                        }
                                    }

                                    @Override
                                    public void failure() {
                                        // Same sequence as success, with the failure text and
                                        // image.
                                        if (isAdded()) {
                                            ((TextView) dialogView.findViewById(R.id.text)).setText(R.string.premium_status_failure);
                                            Picasso.with(getContext()).load(R.drawable.fail_premium_image).into((ImageView) dialogView.findViewById(R.id.image));
                                            dismissAllowingStateLoss();
                                            materialDialog.show();
                                        }
                                    }
                                });
                            }
                        });
                        ImageView discountView = (ImageView) button.findViewById(R.id.save);
                        TextView discount = (TextView) button.findViewById(R.id.discount);
                        // A discount of 0 hides the badge by clearing its image and text.
                        // Otherwise a discount of 20 reads "save 20%".
                        if (sub.discount == 0) {
                            discount.setText("");
                            discountView.setImageResource(0);
                        } else {
                            discountView.setImageResource(R.drawable.badge_sale);
                            discount.setText(String.format("save %s%%", sub.discount));
                        }
                        TextView days = (TextView) button.findViewById(R.id.days);
                        TextView value = (TextView) button.findViewById(R.id.value);
                        TextView currency = (TextView) button.findViewById(R.id.currency);
                        // The full plan price in currency units, e.g. 59990000 micros becomes
                        // 59.99.
                        double price = EvvetoApp.getInventory().getSkuDetails(sub.id).getPriceAmountMicros() / 1000000.0;
                        // Whole months by integer division: 90 days gives 3, and 365 gives 12,
                        // which the next branch shows as 1 year.
                        int monthsCount = sub.days / 30;
                        String dayText;
                        if (monthsCount >= 12) {
                            int yearCount = monthsCount / 12;
                            dayText = getResources().getQuantityString(R.plurals.year, yearCount, yearCount);
                        } else {
                            dayText = getResources().getQuantityString(R.plurals.month, monthsCount, monthsCount);
                        }
                        days.setText(dayText.toLowerCase());
                        // Shows the price per month in the default locale: a 59.99 plan over 12
                        // months displays 5.00.
                        value.setText(String.format(Locale.getDefault(), "%.2f", price / monthsCount));
                        // The unit label joins the store currency code and the localized,
                        // lowercased word for month, e.g. "USD/month".
                        currency.setText(String.format(Locale.getDefault(), "%s/%s", EvvetoApp.getInventory().getSkuDetails(sub.id).getPriceCurrencyCode(), getString(R.string.month).toLowerCase()));
                        subGroup.addView(button);
                    }
                }
                // The item count is the number of stored plans, including any skipped above.
                if (Answers.getInstance() != null) {
                    Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                            .putItemCount(subs.size()));
                }
            }
        }
    }

    /**
     * Delivered by the Otto bus only while registered between onStart and onStop; it rebuilds the
     * buttons from the root view once payment data arrives.
     */
    @Subscribe
    public void onPurchaseDataLoad(PaymentResponse paymentResponse) {
        if (isAdded()) {
            createSubs(getView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the registration in onStart, so no bus events reach the dialog while it is
        // stopped.
        EvvetoApp.getBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further ticks, so no Update is posted for a pager that no longer
        // exists; the next view creates a new timer.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logged on every dismissal, including the one after a purchase result.
        AnalyticUtils.sendEvent("PremiumDialog", "Dismiss");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here lets onPurchaseDataLoad receive payment data while the dialog is
        // visible.
        EvvetoApp.getBus().register(this);
        AnalyticUtils.setScreenName(this.getClass().getSimpleName());
    }

}
