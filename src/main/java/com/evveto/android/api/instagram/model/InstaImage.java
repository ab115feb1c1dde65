/*
 * Gson model of one media item from the recent-media list: its id, owner, image renditions, link
 * and type.
 */
package com.evveto.android.api.instagram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstaImage{

    @Expose
    @SerializedName("id")
    public String photoId;

    @Expose
    @SerializedName("user")
    public InstaUser user;

    @Expose
    @SerializedName("images")
    public Images images;

    @Expose
    @SerializedName("link")
    public String link;

    @Expose
    @SerializedName("type")
    public String type;

    public boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
