/*
 * One people-list entry, pairing a string id with a nested User object mapped from the JSON.
 */
package com.evveto.android.api.model.online;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.user.User;

public class Person {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("user")
    @Expose
    public User user;

}
