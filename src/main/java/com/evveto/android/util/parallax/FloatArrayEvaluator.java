package com.evveto.android.util.parallax;

import android.animation.TypeEvaluator;

/**
 * This evaluator can be used to perform type interpolation between float
 * values that are embedded in an array.
 */
public class FloatArrayEvaluator implements TypeEvaluator<float[]> {

    private int mArraySize;

    public FloatArrayEvaluator(int arraySize) {
        mArraySize = arraySize;
    }

    /**
     * Returns null unless both arrays have exactly the size given to the constructor.
     */
    @Override
    public float[] evaluate(float fraction, float[] startValue, float[] endValue) {
        float[] arrayResult = null;
        if ((startValue.length != mArraySize) ||
                (endValue.length != mArraySize)) {
            // Size mismatch: the result stays null
        } else {
            // Linear per-element blend: fraction 0.25 between 0 and 8 gives 2.
            arrayResult = new float[startValue.length];
            for (int i = 0; i < mArraySize; ++i) {
                arrayResult[i] = startValue[i] + (fraction *
                        (endValue[i] - startValue[i]));
            }
        }
        return arrayResult;
    }

}
