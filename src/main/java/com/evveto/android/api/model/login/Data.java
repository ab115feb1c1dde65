package com.evveto.android.api.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * userId stays 0 and isRegistration false when their keys are absent from the JSON.
 */
public class Data {
    @Expose
    @SerializedName("token")
    public String token;
    @Expose
    @SerializedName("user_id")
    public long userId;
    @Expose
    @SerializedName("is_reg")
    public boolean isRegistration;
}
