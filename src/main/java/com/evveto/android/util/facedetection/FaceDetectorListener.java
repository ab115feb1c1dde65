/*
 * Result callbacks for FaceDetection's async methods; onSuccess may receive a null model.
 */
package com.evveto.android.util.facedetection;

import android.support.annotation.Nullable;

public interface FaceDetectorListener {
    void onSuccess(@Nullable DetectModel model);
    void onFailure();
}
