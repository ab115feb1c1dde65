/*
 * Response carrying the allowed-country list under data.
 */
package com.evveto.android.api.model.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class SmsCodeResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public AllowedCountry data;

    @Override
    public boolean validate() {
        // Only checks that data exists, so an empty country list still validates.
        return data != null;
    }
}
