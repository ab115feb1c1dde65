/*
 * Holds the favs array of Visitor entries; it starts as an empty list, so a missing key leaves it
 * non-null.
 */
package com.evveto.android.api.model.like;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.visitots.Visitor;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("favs")
    public List<Visitor> favs = new ArrayList<>();
}
