/*
 * Callback that receives the photos a picker ends with, typed by photo class.
 */
package com.evveto.android.ui.fragments.photopicker;

import java.util.List;

public interface OnPhotoPickerItemsListener<F> {
    void onPhotosPicked(List<F> photos);
}
