/*
 * Gson model of the pagination block; nextMaxId can be sent back as max_id for the next page.
 */
package com.evveto.android.api.instagram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Page {

    @Expose
    @SerializedName("next_max_id")
    public String nextMaxId;

    @Expose
    @SerializedName("next_url")
    public String nextUrl;

}
