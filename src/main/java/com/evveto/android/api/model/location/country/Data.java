/*
 * Holds the countries array, an empty list until Gson fills it from the JSON.
 */
package com.evveto.android.api.model.location.country;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("countries")
    public List<Country> countries = new ArrayList<>();
}
