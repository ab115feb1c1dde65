// Stand-in for Play services vision (not served by any registry): an image to run detection on.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    /** The stand-in detectors, having no model, do not look at the image. */
    public static class Builder {

        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Frame build() {
            return new Frame();
        }
    }
}
