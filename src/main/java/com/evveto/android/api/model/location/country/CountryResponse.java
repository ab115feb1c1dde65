/*
 * Top-level wrapper whose data key carries the list of countries.
 */
package com.evveto.android.api.model.location.country;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CountryResponse {
    @Expose
    @SerializedName("data")
    public Data data;
}
