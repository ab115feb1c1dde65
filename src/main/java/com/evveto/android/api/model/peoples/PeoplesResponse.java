/*
 * Wraps a User list under BaseResponse; validate requires both the body and its list to be
 * non-null.
 */
package com.evveto.android.api.model.peoples;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class PeoplesResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.people != null;
    }

    /**
     * Returns true whatever the payload holds, so it never signals an end by itself.
     */
    @Override
    public boolean hasMore() {
        return true;
    }
}
