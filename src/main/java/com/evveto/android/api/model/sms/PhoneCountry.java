/*
 * One entry of the allowed-country list: a country code and a name as strings, a numeric code, and
 * a selected flag.
 */
package com.evveto.android.api.model.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneCountry {
    @Expose
    @SerializedName("country_code")
    public String country_code;
    @Expose
    @SerializedName("country_name")
    public String country_name;
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("selected")
    public boolean selected;
}
