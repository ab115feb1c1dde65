/*
 * Holds the mutuals array of Visitor entries in a field named favs, an empty list by default.
 */
package com.evveto.android.api.model.mutual;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.visitots.Visitor;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("mutuals")
    public List<Visitor> favs = new ArrayList<>();
}
