/*
 * Maps one contact entry, keeping its ts value, display name and id all as strings, as they arrive
 * in the JSON.
 */
package com.evveto.android.api.model.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contact {
    @Expose
    @SerializedName("ts")
    public String ts;
    @Expose
    @SerializedName("contact_name")
    public String contactName;
    @Expose
    @SerializedName("contact_id")
    public String contactId;

}
