/*
 * Maps one interest: its numeric id from interest_id, which stays 0 when absent, and its name from
 * interest_name.
 */
package com.evveto.android.api.model.interests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Interest {
    @Expose
    @SerializedName("interest_id")
    public int interestId;

    @Expose
    @SerializedName("interest_name")
    public String interestName;
}
