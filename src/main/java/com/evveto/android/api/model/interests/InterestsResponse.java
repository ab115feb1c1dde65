package com.evveto.android.api.model.interests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class InterestsResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.interestsCategories != null;
    }

    /**
     * Returns false when data or its category list is null, through validate(); only a present
     * but empty category list counts as empty.
     */
    @Override
    public boolean isEmpty() {
        return validate() && data.interestsCategories.isEmpty();
    }
}
