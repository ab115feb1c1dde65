/*
 * Extends UserLight with a distance read from the distance key, which is 0.0 when absent.
 */
package com.evveto.android.api.model.near;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.user.UserLight;

public class UserNear extends UserLight {
    @Expose
    @SerializedName("distance")
    public double distance;
}
