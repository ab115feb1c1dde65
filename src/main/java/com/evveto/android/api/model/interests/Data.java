/*
 * Holds the interests_categories array, each entry a category with its own nested interests,
 * starting as an empty list.
 */
package com.evveto.android.api.model.interests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("interests_categories")
    public List<InterestsCategory> interestsCategories = new ArrayList<>();
}
