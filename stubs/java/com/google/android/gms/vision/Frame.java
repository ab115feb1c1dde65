// Stand-in for Play services vision (not served by any registry): an image to run detection on.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private Bitmap bitmap;

    public static class Builder {

        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
