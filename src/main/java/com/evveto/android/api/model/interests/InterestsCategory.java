/*
 * Maps one category of interests: its id and name, plus the nested interests array, which stays an
 * empty list when that key is absent.
 */
package com.evveto.android.api.model.interests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InterestsCategory {
    @Expose
    @SerializedName("category_id")
    public int categoryId;
    @Expose
    @SerializedName("category_name")
    public String categoryName;
    @Expose
    @SerializedName("interests")
    public List<Interest> interests = new ArrayList<>();
}
