/*
 * One Serializable reward entry with title, description and status strings and int ids.
 */
package com.evveto.android.api.model.pet.reward;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Reward implements Serializable {

    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("status")
    @Expose
    public String status;
    /**
     * An int user id, unlike the String userId on Quest.
     */
    @SerializedName("user_id")
    @Expose
    public int userId;
}
