/*
 * Shows a banner that slides down into a given container for visit, like and chat events, then
 * slides back up after a delay. One inflated view is reused: each showPopup overload fills title,
 * text, avatar and a click handler, then setMoreFunction stamps the time and either adds and
 * animates the view or, if it is already shown, restarts its hide timer. isShownPopup and the
 * WeakHandler are shared by the show path, the click handlers and closePopupTop. onDestroy drops
 * every pending hide, and clicks are passed to InAppPopupListener with a type string.
 */
package com.evveto.android.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.evveto.android.ui.adapters.ChatRecyclerAdapter;
import com.evveto.android.R;
import com.evveto.android.api.model.chat.MessageSocket;
import com.evveto.android.api.model.likeMe.LikedMeSocket;
import com.evveto.android.api.model.visitots.VisitorSocket;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class InAppNotification {
    /**
     * Time in milliseconds the banner stays fully visible before closePopupTop runs.
     */
    private int SHOW_POPUP_VIEW = 2500;
    private Context context;
    /**
     * Set when the slide-in starts and cleared only when the slide-up ends, so it also covers both
     * animations.
     */
    private boolean isShownPopup;
    private View popupInfoView;
    private ViewGroup container;
    private TextView title;
    private TextView text;
    private CircleImageView avatar;
    /**
     * Every scheduled hide goes through this handler so onDestroy can cancel them together.
     */
    private WeakHandler handler = new WeakHandler();

    public InAppNotification(Context context, ViewGroup container) {
        this.container = container;
        this.context = context;
        init();
    }

    private void init() {
        // Inflated without a parent; its layout params are supplied when setMoreFunction adds it
        // to the container.
        popupInfoView = View.inflate(context, R.layout.view_popup, null);
        // The fake view gets the status bar height, so the banner's content sits below the status
        // bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getStatusBarHeight(context));
        popupInfoView.findViewById(R.id.fakeView).setLayoutParams(params);
        // The banner is measured once, unconstrained, at construction, with the fake view's height.
        // That height drives both the slide offset and the container height, so later content
        // changes do not alter it.
        popupInfoView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        avatar = (CircleImageView) popupInfoView.findViewById(R.id.avatar);
        title = (TextView) popupInfoView.findViewById(R.id.title);
        text = (TextView) popupInfoView.findViewById(R.id.text);
    }

    public void showPopup(VisitorSocket visitorSocket) {
        title.setText(visitorSocket.n);
        text.setText(context.getString(R.string.settings_visit));
        Picasso.with(context)
                .load(visitorSocket.p)
                .placeholder(R.color.avatar_profile_placeholder)
                .error(R.color.avatar_profile_placeholder)
                .into(avatar);
        // Each show replaces the click listener, so a click always acts on the event shown last.
        popupInfoView.findViewById(R.id.popupView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // Visit clicks carry an empty bundle and the type "visit".
                    onClickListener.onClickPopup(new Bundle(), "visit");
                }
                // Dropping the pending delayed hide before posting one now makes the banner close
                // at once and only once.
                handler.removeCallbacks(closePopupTop);
                handler.post(closePopupTop);
            }
        });
        setMoreFunction();
    }

    public void showPopup(LikedMeSocket visitorSocket) {
        title.setText(visitorSocket.n);
        text.setText(context.getString(R.string.like_me));
        Picasso.with(context)
                .load(visitorSocket.p)
                .placeholder(R.color.avatar_profile_placeholder)
                .error(R.color.avatar_profile_placeholder)
                .into(avatar);
        popupInfoView.findViewById(R.id.popupView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // Like clicks carry an empty bundle and the type "like".
                    onClickListener.onClickPopup(new Bundle(), "like");
                }
                handler.removeCallbacks(closePopupTop);
                handler.post(closePopupTop);
            }
        });
        setMoreFunction();
    }

    public void showPopup(final MessageSocket messageSocket) {
        title.setText(messageSocket.n);
        // 51 is the sticker message type
        if (messageSocket.type == ChatRecyclerAdapter.STICKER_TYPE) {
            text.setText(context.getString(R.string.sendSticker));
        } else {
            text.setText(messageSocket.m);
        }
        Picasso.with(context)
                .load(messageSocket.p)
                .placeholder(R.color.avatar_profile_placeholder)
                .error(R.color.avatar_profile_placeholder)
                .into(avatar);
        popupInfoView.findViewById(R.id.popupView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat clicks pass the sender fields under "name", "image" and "user_id", with
                // "online" always true, and the type "chat".
                Bundle bundle = new Bundle();
                bundle.putString("name", messageSocket.n);
                bundle.putBoolean("online", true);
                bundle.putString("image", messageSocket.p);
                bundle.putString("user_id", messageSocket.s);
                if (onClickListener != null) {
                    onClickListener.onClickPopup(bundle, "chat");
                }
                handler.removeCallbacks(closePopupTop);
                handler.post(closePopupTop);
            }
        });
        setMoreFunction();
    }

    private void setMoreFunction() {
        // The clock time is stamped at each show in HH:mm, using the locale of the app's language
        // setting.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", new Locale(PreferenceManagerUtils.HelperSettings.getLanguage(context)));
        ((TextView) popupInfoView.findViewById(R.id.date)).setText(dateFormat.format(Calendar.getInstance().getTime()));
        // A hidden banner is added and slides from its measured height above the top down to 0
        // over 500 ms; a shown banner keeps its place, takes the new content and gets a fresh 2500
        // ms timer.
        if (!isShownPopup) {
            // The height comes from the single measure in init, matching the slide distance used
            // in both animations.
            container.addView(popupInfoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, popupInfoView.getMeasuredHeight()));
            ObjectAnimator animator = ObjectAnimator.ofFloat(popupInfoView, View.TRANSLATION_Y, -popupInfoView.getMeasuredHeight(), 0);
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isShownPopup = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The hide timer starts only after the slide-in ends, so an untouched banner
                    // is removed about 500 + 2500 + 400 = 3400 ms after the show call.
                    handler.postDelayed(closePopupTop, SHOW_POPUP_VIEW);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else if (isShownPopup) {
            handler.removeCallbacks(closePopupTop);
            handler.postDelayed(closePopupTop, SHOW_POPUP_VIEW);
        }
    }

    private Runnable closePopupTop = new Runnable() {
        @Override
        public void run() {
            // With one value the animator starts from the current translation, so the hide works
            // from any point of the slide-in.
            ObjectAnimator animator = ObjectAnimator.ofFloat(popupInfoView, View.TRANSLATION_Y, -popupInfoView.getMeasuredHeight());
            animator.setDuration(400);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is removed and the flag cleared only here, so a showPopup arriving
                    // during the 400 ms slide-up still sees isShownPopup true and takes the
                    // reschedule path.
                    container.removeView(popupInfoView);
                    isShownPopup = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    };

    private Runnable closePopupLeft = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(popupInfoView, View.TRANSLATION_X, -popupInfoView.getMeasuredWidth());
            animator.setDuration(250);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    container.removeView(popupInfoView);
                    isShownPopup = false;

                    ObjectAnimator animatorDef = ObjectAnimator.ofFloat(popupInfoView, View.TRANSLATION_X, 0);
                    animatorDef.setDuration(0);
                    animatorDef.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    };

    private Runnable closePopupRight = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(popupInfoView, View.TRANSLATION_X, popupInfoView.getMeasuredWidth());
            animator.setDuration(250);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    container.removeView(popupInfoView);
                    isShownPopup = false;

                    ObjectAnimator animatorDef = ObjectAnimator.ofFloat(popupInfoView, View.TRANSLATION_X, 0);
                    animatorDef.setDuration(0);
                    animatorDef.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    };

    /**
     * The listener may be set or replaced at any time; clicks read the current value, and a null
     * listener is skipped.
     */
    public void setOnClickListener(InAppPopupListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private InAppPopupListener onClickListener;

    public void onDestroy() {
        // Passing null removes every pending callback and message, so no hide animation starts
        // after this call.
        handler.removeCallbacksAndMessages(null);
    }

    public interface InAppPopupListener {
        /**
         * The type is "visit", "like" or "chat", matching the overload that showed the banner.
         */
        void onClickPopup(Bundle args, String type);
    }
}
