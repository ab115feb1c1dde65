/*
 * Carries three strings from the warmup payload under the registration, first_open and account
 * keys; absent keys leave them null.
 */
package com.evveto.android.api.model.warmup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Adwords {

    @SerializedName("registration")
    @Expose
    public String registration;
    @SerializedName("first_open")
    @Expose
    public String firstOpen;
    @SerializedName("account")
    @Expose
    public String account;
}
