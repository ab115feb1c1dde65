/*
 * Gson-mapped set of one gif's renditions, each a Source, whose field names differ from the JSON
 * keys they read.
 */
package com.evveto.android.util.gif.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {

    @SerializedName("fixed_width")
    @Expose
    private Source preview;

    @SerializedName("original")
    @Expose
    private Source original;

    /**
     * The key fixed_width_small_still fills previewImg while fixed_width fills preview, so the two
     * getters return different renditions.
     */
    @SerializedName("fixed_width_small_still")
    @Expose
    private Source previewImg;

    @Nullable
    public Source getPreview() {
        return preview;
    }

    @Nullable
    public Source getOriginal() {
        return original;
    }

    @Nullable
    public Source getPreviewImg() {
        return previewImg;
    }
}
