/*
 * Holds the favd array of Visitor entries in a field named favs, starting as an empty list.
 */
package com.evveto.android.api.model.likeMe;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.visitots.Visitor;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("favd")
    public List<Visitor> favs = new ArrayList<>();
}
