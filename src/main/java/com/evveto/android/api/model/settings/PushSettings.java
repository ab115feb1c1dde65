/*
 * Holds one on/off flag per push notification category, read from and written to the JSON key
 * named on each field.
 */
package com.evveto.android.api.model.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every flag is a primitive boolean, so a key missing from the JSON leaves it false rather than
 * null.
 */
public class PushSettings {
    @Expose
    @SerializedName("message")
    public boolean message;
    @Expose
    @SerializedName("visitor")
    public boolean visitor;
    @Expose
    @SerializedName("questions")
    public boolean questions;
    @Expose
    @SerializedName("achievements")
    public boolean achievements;
    @Expose
    @SerializedName("gift")
    public boolean gift;
    @Expose
    @SerializedName("sticker")
    public boolean sticker;
    @Expose
    @SerializedName("favs")
    public boolean favs;
    @Expose
    @SerializedName("mutuals")
    public boolean mutuals;
}
