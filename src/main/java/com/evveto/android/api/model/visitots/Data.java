/*
 * Holds one page of visitors parsed by Gson, plus a flag saying whether the server has more to
 * give.
 */
package com.evveto.android.api.model.visitots;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    @SerializedName("visitors")
    @Expose
    public List<Visitor> visitors = new ArrayList<Visitor>();
    @SerializedName("has_more")
    @Expose
    public boolean hasMore;
}
