/*
 * Wraps a cover list reply; validate only checks that data exists, so an empty or null result list
 * still passes.
 */
package com.evveto.android.api.model.cover;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class CoverResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        return data != null;
    }
}
