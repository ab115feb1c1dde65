/*
 * Gson-mapped width, height and url of one gif rendition, with the width-to-height ratio derived
 * from the two ints.
 */
package com.evveto.android.util.gif.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Source implements Serializable {

    /**
     * Width and height stay 0 when their keys are missing.
     */
    @SerializedName("width")
    @Expose
    private int width;
    @SerializedName("height")
    @Expose
    private int height;

    @SerializedName("url")
    @Expose
    private String url;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public float getRatioSize() {
        // The float cast avoids integer division: 200 by 150 gives about 1.33, and a height of 0
        // gives infinity or NaN instead of throwing.
        return (float) width / height;
    }
}
