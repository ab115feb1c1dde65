package com.evveto.android.util.parallax;

/**
 * This data structure represents the properties of a background layer in a parallax view.
 */
public class ParallaxPlane {
    private float mTranslationRatio;
    private int mTranslationDirection;

    /**
     * Constructor for a Parallax plane layer
     *
     * @param translationRatio     The distance from the last plane.
     * @param translationDirection Direction of the layer and depth.
     */
    public ParallaxPlane(float translationRatio, int translationDirection) {
        // Both values are stored as given, without validation, and never change after
        // construction.
        mTranslationRatio = translationRatio;
        mTranslationDirection = translationDirection;
    }

    /**
     * Returns the distance from the last layer.
     */
    public float getTranslationRatio() {
        return mTranslationRatio;
    }

    /**
     * Returns the direction and depth of the layer.
     */
    public int getTranslationDirection() {
        return mTranslationDirection;
    }
}
