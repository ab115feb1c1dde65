/*
 * Wraps the reward list under BaseResponse; validate also checks the list because, unlike the
 * other Data types, it has no empty default.
 */
package com.evveto.android.api.model.pet.reward;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class RewardResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.list != null;
    }
}
