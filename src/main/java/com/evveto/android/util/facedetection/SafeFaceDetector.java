/*
 * Wraps a FaceDetector as a Detector of faces. Detection of each frame and the release of
 * resources go straight to the wrapped detector, so results are exactly what it returns.
 */
package com.evveto.android.util.facedetection;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

/**
 * Face detector used by FaceDetection; it hands each frame to the wrapped FaceDetector.
 */
public class SafeFaceDetector extends Detector<Face> {

    private final FaceDetector delegate;

    public SafeFaceDetector(FaceDetector delegate) {
        this.delegate = delegate;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        return delegate.detect(frame);
    }

    @Override
    public void release() {
        delegate.release();
    }
}
