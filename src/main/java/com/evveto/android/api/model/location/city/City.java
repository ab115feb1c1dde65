/*
 * Maps a city with a string id and name; it is Serializable, and toString() returns only the name,
 * which is null when absent.
 */
package com.evveto.android.api.model.location.city;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class City implements Serializable {
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("name")
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
