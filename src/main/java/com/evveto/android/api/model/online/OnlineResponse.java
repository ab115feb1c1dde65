/*
 * Wraps the people payload under BaseResponse; validate accepts it only when the data body and its
 * people list are both non-null.
 */
package com.evveto.android.api.model.online;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class OnlineResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.people != null;
    }
}
