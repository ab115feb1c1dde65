/*
 * Holds the feed array of Feed items, starting as an empty list.
 */
package com.evveto.android.api.model.feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("feed")
    public List<Feed> feed = new ArrayList<>();
}
