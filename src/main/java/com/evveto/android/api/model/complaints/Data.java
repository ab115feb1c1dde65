/*
 * Holds the complain_type_list array; the list starts empty, so an object built without that key
 * keeps an empty list rather than null.
 */
package com.evveto.android.api.model.complaints;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("complain_type_list")
    public List<ComplainTypeList> complainTypeList = new ArrayList<>();
}
