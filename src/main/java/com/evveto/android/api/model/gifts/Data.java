/*
 * Holds the gifts array of Gift groups, starting as an empty list.
 */
package com.evveto.android.api.model.gifts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("gifts")
    public List<Gift> gifts = new ArrayList<>();
}
