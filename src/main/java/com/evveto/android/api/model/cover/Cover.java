/*
 * Maps one cover image entry as a numeric id and its url string.
 */
package com.evveto.android.api.model.cover;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cover {
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("url")
    public String url;
}
