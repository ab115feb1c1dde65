/*
 * Gson model of a media owner; full_name, username and profile_picture map to fullName, userName
 * and profileIcon.
 */
package com.evveto.android.api.instagram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstaUser {

    @Expose
    @SerializedName("full_name")
    public String fullName;

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("username")
    public String userName;

    @Expose
    @SerializedName("profile_picture")
    public String profileIcon;

}
