/*
 * One subscription option with a string id, a day count, an integer discount and an on/off flag.
 */
package com.evveto.android.api.model.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Subs implements Serializable {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("days")
    @Expose
    public int days;
    @SerializedName("discount")
    @Expose
    public int discount;
    /**
     * The JSON key enabled is read into isActive, so renaming this field keeps the mapping.
     */
    @SerializedName("enabled")
    @Expose
    public boolean isActive;
}
