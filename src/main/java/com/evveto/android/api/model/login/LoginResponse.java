/*
 * Top-level wrapper whose data key carries the token, user id and registration flag.
 */
package com.evveto.android.api.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @Expose
    @SerializedName("data")
    public Data data;
}
