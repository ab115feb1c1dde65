/*
 * Wraps the hot-users payload, and validate() passes only when both data and its people list are
 * present.
 */
package com.evveto.android.api.model.hot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class HotResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.people != null;
    }

    @Override
    public boolean hasMore() {
        // Returns true regardless of the payload, even when the list is empty.
        return true;
    }
}
