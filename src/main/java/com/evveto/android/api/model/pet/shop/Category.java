package com.evveto.android.api.model.pet.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop tab: its name and the accessories sold under it.
 */
public class Category {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("list")
    @Expose
    public List<Accessories> list = new ArrayList<>();

}
