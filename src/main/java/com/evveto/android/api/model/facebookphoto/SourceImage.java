/*
 * Describes one size variant of an image; height and width arrive as strings, which
 * Image.getOriginalSource parses to compare heights.
 */
package com.evveto.android.api.model.facebookphoto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SourceImage {
    @Expose
    @SerializedName("height")
    public String height;

    @Expose
    @SerializedName("source")
    public String source;

    @Expose
    @SerializedName("width")
    public String width;
}
