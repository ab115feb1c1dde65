/*
 * Gson model for one image rendition; url maps to source, and height and width are kept as
 * strings.
 */
package com.evveto.android.api.instagram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Image {

    @Expose
    @SerializedName("url")
    public String source;

    @Expose
    @SerializedName("height")
    public String height;

    @Expose
    @SerializedName("width")
    public String width;

}
