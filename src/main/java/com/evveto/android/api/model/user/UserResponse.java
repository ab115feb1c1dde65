/*
 * Response carrying the user payload under data.
 */
package com.evveto.android.api.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class UserResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        // Requires data and data.user; ads, pet and the other payload fields may still be null.
        return data != null && data.user != null;
    }
}
