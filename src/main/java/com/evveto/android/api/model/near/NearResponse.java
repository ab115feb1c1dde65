/*
 * Wraps the page of UserNear results: validate() needs data and its people list, and isEmpty() is
 * true only when both exist and the list has no entries.
 */
package com.evveto.android.api.model.near;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class NearResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.people != null;
    }

    @Override
    public boolean isEmpty() {
        return data != null && data.people != null && data.people.isEmpty();
    }
}
