/*
 * Top-level wrapper whose data key carries the list of cities.
 */
package com.evveto.android.api.model.location.city;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityResponse {
    @Expose
    @SerializedName("data")
    public Data data;
}
