/*
 * Adds RIPPLE_COUNT full-size child views in init, each drawing a circle with the shared paint.
 * For each view, one AnimatorSet holds three infinitely repeating animators: scale X and Y from 0
 * to 1 and alpha from 1 to 0, each with a staggered start delay. startRippleAnimation shows the
 * views and starts the set; stopRippleAnimation ends the set and hides the views again.
 */
package com.evveto.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RelativeLayout that draws expanding, fading circles behind its children (a "searching" radar)
 * between startRippleAnimation and stopRippleAnimation.
 */
public class RippleBackground extends RelativeLayout {

    /**
     * With RIPPLE_DURATION 3000 ms, three circles start 1000 ms apart, so one is always expanding.
     */
    private static final int RIPPLE_COUNT = 3;
    private static final int RIPPLE_DURATION = 3000;

    /**
     * Semi-transparent fill shared by every RippleView.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> rippleViews = new ArrayList<>();
    private AnimatorSet animatorSet;

    public RippleBackground(Context context) {
        super(context);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from the constructor, before any children declared in the layout are added, so the
     * ripples end up beneath them.
     */
    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0x66, 0xfd, 0xa7, 0x29));

        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleView rippleView = new RippleView(getContext());
            // Index 0 keeps the circles behind the children declared in the layout.
            addView(rippleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Hidden until started; otherwise each view would show a full opaque circle at its
            // initial scale 1 and alpha 1.
            rippleView.setVisibility(INVISIBLE);
            rippleViews.add(rippleView);
            // Multiplying before dividing keeps precision: i = 0, 1, 2 gives 0, 1000 and 2000 ms.
            long delay = i * RIPPLE_DURATION / RIPPLE_COUNT;
            animators.add(repeat(ObjectAnimator.ofFloat(rippleView, View.SCALE_X, 0f, 1f), delay));
            animators.add(repeat(ObjectAnimator.ofFloat(rippleView, View.SCALE_Y, 0f, 1f), delay));
            animators.add(repeat(ObjectAnimator.ofFloat(rippleView, View.ALPHA, 1f, 0f), delay));
        }
        animatorSet = new AnimatorSet();
        // An interpolator on the set applies to every child animator, so each circle grows slowly
        // at the ends of a cycle and fast in the middle.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animators);
    }

    private static ObjectAnimator repeat(ObjectAnimator animator, long delay) {
        // RESTART jumps each cycle back to a small, opaque circle. The start delay applies only
        // before the first cycle, so the stagger between circles persists.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(RIPPLE_DURATION);
        return animator;
    }

    public void startRippleAnimation() {
        // Repeated calls while running do not restart the set or reset the stagger.
        if (!animatorSet.isRunning()) {
            for (View rippleView : rippleViews) {
                rippleView.setVisibility(VISIBLE);
            }
            animatorSet.start();
        }
    }

    public void stopRippleAnimation() {
        // The views are hidden afterwards, so the final scale and alpha values left by end() are
        // not seen.
        animatorSet.end();
        for (View rippleView : rippleViews) {
            rippleView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Inner, not static, so it can draw with the outer paint.
     */
    private class RippleView extends View {

        RippleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The circle fills the smaller side and is centred, so scaling about the view's
            // default centre pivot grows it outward from the middle.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
