/*
 * Callback pair reporting an uploaded hash with its face-detection model, or the file that failed.
 */
package com.evveto.android.ui.fragments.base;

import com.evveto.android.util.facedetection.DetectModel;

import java.io.File;

public interface PhtsPhotoListener {

    void successUploadPhoto(String phtsHash, DetectModel detectModel);

    void failedUploadPhoto(File filePhoto);
}
