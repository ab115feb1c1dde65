/*
 * Wraps pet info under BaseResponse; validate only requires the body to be non-null.
 */
package com.evveto.android.api.model.pet.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class PetResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    public Data data;

    @Override
    public boolean validate() {
        return data != null;
    }

    /**
     * Reads data.pet without a null check on data, so call it only after validate returns true.
     */
    public boolean isHavePet() {
        return data.pet != null;
    }
}
