/*
 * Maps one JSON entry with a numeric type code and a title string.
 */
package com.evveto.android.api.model.complaints;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubList {
    @Expose
    @SerializedName("type")
    public int type;
    @Expose
    @SerializedName("title")
    public String title;
}
