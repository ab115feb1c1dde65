/*
 * Holds the country list read from allowed_countries; the initializer leaves an empty list when
 * the key is absent.
 */
package com.evveto.android.api.model.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllowedCountry {
    @Expose
    @SerializedName("allowed_countries")
    public List<PhoneCountry> countries = new ArrayList<>();
}
