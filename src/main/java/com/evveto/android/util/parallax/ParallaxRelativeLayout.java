/*
 * ParallaxRelativeLayout turns each accelerometer reading into a target horizontal offset for
 * every child. It then animates the children from their current offsets to those targets over 200
 * ms. mShifts holds the last applied offsets, so each new animation starts where the previous one
 * stopped. When the child count changes, mPlanes and mShifts are rebuilt before use.
 */
package com.evveto.android.util.parallax;

import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children shift sideways as the device tilts, fed with accelerometer
 * events by ParallaxActivity. Each child is a parallax plane: children drawn later (nearer) move
 * further, up to MAX_SHIFT_DP at full tilt, and all move against the tilt.
 */
public class ParallaxRelativeLayout extends RelativeLayout implements SensorEventListener {
    private static final float MAX_SHIFT_DP = 16;
    private static final long ANIMATION_MS = 200;

    /**
     * The maximum shift in pixels. At density 2 it is 32.
     */
    private final float mMaxShift;
    private ParallaxPlane[] mPlanes = new ParallaxPlane[0];
    private float[] mShifts = new float[0];
    private ValueAnimator mAnimator;

    public ParallaxRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxShift = MAX_SHIFT_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only events whose sensor is known and is not the accelerometer are dropped. An event
        // with a null sensor is still processed.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        int count = getChildCount();
        // When children are added or removed, the planes and offsets are rebuilt. The ratio is (i
        // + 1) / count, so with 4 children the ratios are 0.25, 0.5, 0.75 and 1. The offsets
        // restart at 0.
        if (mPlanes.length != count) {
            mPlanes = new ParallaxPlane[count];
            for (int i = 0; i < count; i++) {
                mPlanes[i] = new ParallaxPlane((i + 1f) / count, -1);
            }
            mShifts = new float[count];
        }
        // Sideways tilt as a fraction of gravity, -1 to 1
        float tilt = Math.max(-1f, Math.min(1f, event.values[0] / SensorManager.GRAVITY_EARTH));
        float[] target = new float[count];
        for (int i = 0; i < count; i++) {
            // With a 32 px maximum and a reading of 4.9 (tilt ≈ 0.5), the target is 16 px times
            // the plane's ratio and direction.
            target[i] = tilt * mMaxShift * mPlanes[i].getTranslationRatio() * mPlanes[i].getTranslationDirection();
        }
        if (mAnimator != null) {
            // Cancelling the running animation stops it from overwriting mShifts after the new
            // animation starts.
            mAnimator.cancel();
        }
        // The clone gives the animator its own copy of the start values.
        mAnimator = ValueAnimator.ofObject(new FloatArrayEvaluator(count), mShifts.clone(), target);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] shifts = (float[]) animation.getAnimatedValue();
                // If the child count changed mid-animation, the array no longer matches the
                // children, so the frame is skipped.
                if (shifts == null || shifts.length != getChildCount()) {
                    return;
                }
                mShifts = shifts;
                for (int i = 0; i < shifts.length; i++) {
                    getChildAt(i).setTranslationX(shifts[i]);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops updates from reaching the children after the layout leaves the window.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
