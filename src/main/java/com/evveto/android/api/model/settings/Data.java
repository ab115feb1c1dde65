/*
 * Wraps the push_settings object that sits under a settings response's data key.
 */
package com.evveto.android.api.model.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {
    @Expose
    @SerializedName("push_settings")
    public PushSettings pushSettings;
}
