/*
 * Settings response that adds its data payload to the base response.
 */
package com.evveto.android.api.model.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class SettingsResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        // Requires both data and data.pushSettings to be non-null, so a passing response can be
        // read down to the flags without null checks.
        return data != null && data.pushSettings != null;
    }
}
