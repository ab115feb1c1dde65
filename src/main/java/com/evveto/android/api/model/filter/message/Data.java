/*
 * Wraps the filters object found inside the message filter reply's data field.
 */
package com.evveto.android.api.model.filter.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {
    @Expose
    @SerializedName("filters")
    public Filters filters;
}
