/*
 * Holds the total count and the result array of UserNear entries; total is 0 when absent, and
 * people starts empty.
 */
package com.evveto.android.api.model.near;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("total")
    public int total;
    @Expose
    @SerializedName("result")
    public List<UserNear> people = new ArrayList<>();
}
