// Stand-in for Play services vision (not served by any registry): without the Play services face
// model it finds no faces, like a device whose detector is not operational.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class FaceDetector extends Detector<Face> {

    public static final int ACCURATE_MODE = 1;
    public static final int ALL_LANDMARKS = 1;

    @Override
    public SparseArray<Face> detect(Frame frame) {
        return new SparseArray<>();
    }

    /** The settings tune the model, which this stand-in does not have. */
    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
