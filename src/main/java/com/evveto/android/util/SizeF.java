package com.evveto.android.util;

/**
 * Immutable class for describing width and height dimensions in floating point.
 */
public final class SizeF {
    /**
     * Create a new immutable SizeF instance.
     *
     * @param width The width of the size, in floating point pixels
     * @param height The height of the size, in floating point pixels
     **/
    public SizeF(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Get the width of the size (in floating point pixels).
     * @return width
     */
    public float getWidth() {
        return mWidth;
    }

    /**
     * Get the height of the size (in floating point pixels).
     * @return height
     */
    public float getHeight() {
        return mHeight;
    }

    /**
     * Check if this size is equal to another size.
     * <p>Two sizes are equal if and only if both their widths and heights are
     * equal.</p>
     * <p>A size object is never equal to any other type of object.</p>
     *
     * @return {@code true} if the objects were equal, {@code false} otherwise
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Exact float comparison, so a NaN dimension is never equal to another instance, even one
        // with the same fields.
        if (obj instanceof SizeF) {
            SizeF other = (SizeF) obj;
            return mWidth == other.mWidth && mHeight == other.mHeight;
        }
        return false;
    }

    /**
     * Return the size represented as a string with the format {@code "WxH"}
     *
     * @return string representation of the size
     */
    @Override
    public String toString() {
        // Float concatenation, so 1.5 by 2 prints as "1.5x2.0".
        return mWidth + "x" + mHeight;
    }

    private static NumberFormatException invalidSizeF(String s) {
        throw new NumberFormatException("Invalid SizeF: \"" + s + "\"");
    }

    @Override
    public int hashCode() {
        // XOR of the bit patterns, so swapping the dimensions gives the same hash: 2x3 and 3x2
        // collide but are not equal.
        return Float.floatToIntBits(mWidth) ^ Float.floatToIntBits(mHeight);
    }

    private final float mWidth;
    private final float mHeight;
}
