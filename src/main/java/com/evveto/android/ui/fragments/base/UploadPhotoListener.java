/*
 * Receives PhotoUploadHelper's result: the uploaded Photo, or a failure signal with no details.
 */
package com.evveto.android.ui.fragments.base;

import com.evveto.android.api.model.user.Photo;

public interface UploadPhotoListener {
    void onPhotoUploaded(Photo photo);
    void onUploadPhotoFailed();
}
