/*
 * Holds message filter settings: a gender choice, an age range from age_start to age_end, and
 * same-country and photo-only switches.
 */
package com.evveto.android.api.model.filter.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Filters {

    /**
     * Defaults to "all" when the object is built without a gender_only key.
     */
    @Expose
    @SerializedName("gender_only")
    public String genderOnly = "all";

    @Expose
    @SerializedName("age_start")
    public int ageStart;

    @Expose
    @SerializedName("age_end")
    public int ageEnd;

    @Expose
    @SerializedName("my_country_only")
    public boolean myCountryOnly;

    @Expose
    @SerializedName("photo_only")
    public boolean photoOnly;
}
