// Stand-in for Play services vision (not served by any registry): a face found in a frame.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {

    private final PointF position;
    private final float width;
    private final float height;

    public Face(PointF position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    /** Top-left corner of the face's box. */
    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
