/*
 * Body of the country response, carrying one status string from the JSON.
 */
package com.evveto.android.api.model.peoples.country;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("status")
    @Expose
    public String status;
}
