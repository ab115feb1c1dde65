/*
 * Holds the deserialized people list, which starts empty so a missing key leaves it non-null.
 */
package com.evveto.android.api.model.online;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    @SerializedName("people")
    @Expose
    public List<Person> people = new ArrayList<>();

}
