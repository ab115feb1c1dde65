/*
 * Holds the shop category list, which starts empty so a missing key leaves it non-null.
 */
package com.evveto.android.api.model.pet.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    @SerializedName("categories")
    @Expose
    public List<Category> categories = new ArrayList<>();

}
