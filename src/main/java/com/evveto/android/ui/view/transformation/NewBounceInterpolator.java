package com.evveto.android.ui.view.transformation;

import android.view.animation.Interpolator;

/**
 * Pop-in interpolator: runs from 0 past 1, swings back below it and settles at exactly 1, like a
 * damped spring.
 */
public class NewBounceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return (float) (1 - (1 - t) * Math.exp(-4 * t) * Math.cos(3 * Math.PI * t));
    }
}
