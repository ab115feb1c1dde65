/*
 * A Scroller that scales the duration of every startScroll call by a settable factor, which
 * defaults to 1 and so leaves durations unchanged.
 */
package com.evveto.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerCustomDuration extends Scroller {
    /**
     * Values above 1 slow scrolls down and values below 1 speed them up.
     */
    private double mScrollFactor = 1;

    public ScrollerCustomDuration(Context context) {
        super(context);
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @SuppressLint("NewApi")
    public ScrollerCustomDuration(Context context, Interpolator interpolator, boolean viaContextFlywheel) {
        super(context, interpolator, viaContextFlywheel);
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to an int: 250 ms with factor 2.5 becomes 625, and 250 ms with
        // factor 0.001 becomes 0.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }
}
