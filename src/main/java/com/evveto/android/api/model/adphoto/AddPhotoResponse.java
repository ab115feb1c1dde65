/*
 * Response to adding a photo; validate passes whenever the data object is present, whatever its
 * result flag says.
 */
package com.evveto.android.api.model.adphoto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class AddPhotoResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        return data != null;
    }

}
