/*
 * Wraps the complaint-types reply; validate accepts it only when both the data object and its
 * complain_type_list list are present, so an explicit null list fails.
 */
package com.evveto.android.api.model.complaints;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class ComplaintsResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.complainTypeList != null;
    }
}
