/*
 * Holds a single pet and a pet list; the list starts empty, while pet stays null when absent.
 */
package com.evveto.android.api.model.pet.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    @SerializedName("pet")
    @Expose
    public Pet pet;
    @SerializedName("list")
    @Expose
    public List<Pet> list = new ArrayList<>();

}
