/*
 * GIF attachment holding width, height, a still image source and an animated source.
 */
package com.evveto.android.api.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gif {
    @Expose
    @SerializedName("h")
    public float h;

    @Expose
    @SerializedName("w")
    public float w;

    @Expose
    @SerializedName("img")
    public String img;

    @Expose
    @SerializedName("gif")
    public String gif;

    /**
     * Width divided by height, e.g. w 200 and h 100 give 2.0; an h of 0 gives infinity or NaN
     * under float division.
     */
    public float getRatioSize() {
        return w / h;
    }
}
