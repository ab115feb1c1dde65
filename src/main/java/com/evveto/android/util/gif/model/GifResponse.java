/*
 * Gson-mapped top-level reply holding the gif list, pagination and meta block, with a check for
 * whether the reply is usable.
 */
package com.evveto.android.util.gif.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GifResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private List<Gif> data = new ArrayList<>();

    @SerializedName("pagination")
    @Expose
    private Page page;

    @SerializedName("meta")
    @Expose
    private Meta meta;


    @NonNull
    public List<Gif> getData() {
        return data;
    }

    @Nullable
    public Page getPage() {
        return page;
    }

    public boolean isValid() {
        // Needs meta, status 200 and at least one gif: a reply with status 200 and an empty list
        // is invalid, and so is a missing meta block.
        return meta != null && meta.getStatus() == 200 && !data.isEmpty();
    }

}
