/*
 * Wraps the visitors payload; validate requires both data and its list to be present, and isEmpty
 * and hasMore return false whenever validation fails.
 */
package com.evveto.android.api.model.visitots;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class VisitorsResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.visitors != null;
    }

    @Override
    public boolean isEmpty() {
        // An invalid response also counts as not empty, so callers must check validate on its own.
        return validate() && data.visitors.isEmpty();
    }

    @Override
    public boolean hasMore() {
        return validate() && data.hasMore;
    }
}
