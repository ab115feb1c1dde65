/*
 * Gson model of one complaint category as the API sends it, with each field read from the JSON key
 * named in its SerializedName.
 */
package com.evveto.android.api.model.complaints;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One complaint category with its sub-items. iconUrl may be null.
 */
public class ComplainTypeList {
    @Expose
    @SerializedName("type")
    public int type;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("placeholder")
    public String placeholder;
    @Expose
    @SerializedName("icon_url")
    public String iconUrl;
    /**
     * Starts empty, so a reply without "sub_list" leaves an empty list rather than null.
     */
    @Expose
    @SerializedName("sub_list")
    public List<SubList> subList = new ArrayList<>();
}
