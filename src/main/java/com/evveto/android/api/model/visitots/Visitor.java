/*
 * A visitor entry: the inherited light user fields plus a timestamp and a flag marking it new.
 */
package com.evveto.android.api.model.visitots;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.user.UserLight;

public class Visitor extends UserLight {

    @SerializedName("ts")
    @Expose
    public long ts;
    @SerializedName("is_new")
    @Expose
    public boolean isNew;
}
