/*
 * Selects the upload URL and whether PhotoUploadHelper also adds the result to the profile.
 */
package com.evveto.android.ui.fragments.base;

public enum TypePhoto {
    ATTACH,
    PHOTO
}
