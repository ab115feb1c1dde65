/*
 * Holds the cities array, an empty list until Gson fills it from the JSON.
 */
package com.evveto.android.api.model.location.city;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("cities")
    public List<City> cities = new ArrayList<>();
}
