/*
 * Computes a crop window of the configured ratio inside the source and places it by the two
 * gravities. It returns the cut bitmap, recycling the source whenever a new bitmap was made.
 */
package com.evveto.android.ui.view.transformation;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts the largest part of the picture with the given aspect ratio
 * (width / height), placed by the two gravities.
 */
public class CropTransformation implements Transformation {

    public enum GravityHorizontal {
        LEFT, CENTER, RIGHT
    }

    public enum GravityVertical {
        TOP, CENTER, BOTTOM
    }

    private float aspectRatio;
    private GravityHorizontal gravityHorizontal;
    private GravityVertical gravityVertical;

    public CropTransformation(float aspectRatio, GravityHorizontal gravityHorizontal, GravityVertical gravityVertical) {
        this.aspectRatio = aspectRatio;
        this.gravityHorizontal = gravityHorizontal;
        this.gravityVertical = gravityVertical;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A source wider than the ratio keeps its height and loses width; otherwise it keeps its
        // width and loses height. Example: 400x300 with ratio 1.0 gives 400 / 300 = 1.33 > 1, so
        // width becomes round(300 * 1.0) = 300.
        if ((float) width / height > aspectRatio) {
            width = Math.round(height * aspectRatio);
        } else {
            height = Math.round(width / aspectRatio);
        }
        // When the source already has the ratio, it goes back untouched and unrecycled, because it
        // is itself the result.
        if (width == source.getWidth() && height == source.getHeight()) {
            return source;
        }
        // CENTER splits the removed strip in half, rounding down: for the 400x300 example, left =
        // (400 - 300) / 2 = 50 and top = 0.
        int left = gravityHorizontal == GravityHorizontal.LEFT ? 0
                : gravityHorizontal == GravityHorizontal.RIGHT ? source.getWidth() - width
                : (source.getWidth() - width) / 2;
        int top = gravityVertical == GravityVertical.TOP ? 0
                : gravityVertical == GravityVertical.BOTTOM ? source.getHeight() - height
                : (source.getHeight() - height) / 2;
        Bitmap result = Bitmap.createBitmap(source, left, top, width, height);
        // Recycle only when createBitmap made a new bitmap, so the returned one is never a
        // recycled bitmap.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "CropTransformation(aspectRatio=" + aspectRatio + ", gravityHorizontal=" + gravityHorizontal
                + ", gravityVertical=" + gravityVertical + ")";
    }
}
