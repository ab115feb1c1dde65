/*
 * Top-level Gson model of a recent-media response: the InstaImage items from data plus the
 * pagination Page.
 */
package com.evveto.android.api.instagram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoResponse {

    @Expose
    @SerializedName("data")
    public List<InstaImage> data;

    @Expose
    @SerializedName("pagination")
    public Page page;
}
