/*
 * Wraps the message filter settings reply; validate passes only when data and its filters object
 * are both present.
 */
package com.evveto.android.api.model.filter.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class FilterMessageResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.filters != null;
    }
}
