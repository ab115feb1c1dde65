/*
 * Holds a result page's count and offset, which Gson reads from the "count" and "offset" fields.
 * Either stays 0 when its field is absent.
 */
package com.evveto.android.util.gif.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Page implements Serializable {

    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("offset")
    @Expose
    private int offset;

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }
}
