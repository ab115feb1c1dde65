/*
 * Holds the reward list, which has no default and stays null when the key is missing.
 */
package com.evveto.android.api.model.pet.reward;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("list")
    @Expose
    public List<Reward> list;
}
