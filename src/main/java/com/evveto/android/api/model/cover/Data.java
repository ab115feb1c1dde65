/*
 * Holds the result array of Cover entries, starting as an empty list.
 */
package com.evveto.android.api.model.cover;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("result")
    public List<Cover> result = new ArrayList<>();
}
