/*
 * Image reference in three sizes, plus a hash and an avatar flag. The getters return the literal
 * "empty" instead of null or an empty string. UserLight reads the fields directly from the same
 * package and applies the same fallback.
 */
package com.evveto.android.api.model.user;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Photo implements Serializable {
    @Expose
    @SerializedName("original")
    protected String original;
    @Expose
    @SerializedName("thumb")
    protected String thumb;
    @Expose
    @SerializedName("middle")
    protected String middle;
    @Expose
    @SerializedName("hash")
    public String hash;
    @Expose
    @SerializedName("is_avatar")
    public boolean isAvatar;

    public Photo() {

    }

    /**
     * Sets only the original size, so thumb and middle stay null and read back as "empty".
     */
    public Photo(String original) {
        this.original = original;
    }

    /**
     * @param uri - sdcard path, used for every size
     */
    public static Photo createPhotoSdcard(String uri) {
        Photo photo = new Photo();
        photo.setThumb(uri);
        photo.setMiddle(uri);
        photo.setOriginal(uri);
        return photo;
    }

    public String getOriginal() {
        // TextUtils.isEmpty is true for both null and "", and either case yields "empty".
        return TextUtils.isEmpty(original) ? "empty" : original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getThumb() {
        return TextUtils.isEmpty(thumb) ? "empty" : thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getMiddle() {
        return TextUtils.isEmpty(middle) ? "empty" : middle;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }
}
