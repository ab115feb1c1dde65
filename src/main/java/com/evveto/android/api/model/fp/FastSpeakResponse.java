/*
 * Wraps Data without extending BaseResponse, so it has no validate check.
 */
package com.evveto.android.api.model.fp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FastSpeakResponse {

    @Expose
    @SerializedName("data")
    public Data data;
}
