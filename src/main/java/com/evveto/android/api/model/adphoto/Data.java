/*
 * Payload of the add-photo response: a boolean result and the photo record, parsed into the user
 * model Photo.
 */
package com.evveto.android.api.model.adphoto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.user.Photo;

public class Data {

    @Expose
    @SerializedName("result")
    public boolean result;

    @Expose
    @SerializedName("photo")
    public Photo photo;
}
