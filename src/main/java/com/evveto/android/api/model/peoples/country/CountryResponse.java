/*
 * Wraps a body carrying a single status string; validate checks only that the body exists, not
 * that status is set.
 */
package com.evveto.android.api.model.peoples.country;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class CountryResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    public Data data;

    @Override
    public boolean validate() {
        return data != null;
    }
}
