/*
 * Holds four integer tallies keyed visitors, mutuals, likes and threads, each zero unless the JSON
 * supplies it; implementing Serializable lets the whole object go through Java serialization.
 */
package com.evveto.android.api.model.counters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Counters implements Serializable {
    @Expose
    @SerializedName("visitors")
    public int visitors = 0;
    @Expose
    @SerializedName("mutuals")
    public int mutuals = 0;
    @Expose
    @SerializedName("likes")
    public int likes = 0;
    @Expose
    @SerializedName("threads")
    public int threads = 0;
}
