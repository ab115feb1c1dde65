/*
 * One quest entry mapped from JSON: title, description and icon text, step and stepsCount
 * counters, points and hearts values, and string type, frequency and status.
 */
package com.evveto.android.api.model.pet.quest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Quest {

    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("points")
    @Expose
    public int points;
    /**
     * userId is a String here, while Reward.userId is an int.
     */
    @SerializedName("user_id")
    @Expose
    public String userId;
    @SerializedName("step")
    @Expose
    public int step;
    @SerializedName("hearts")
    @Expose
    public int hearts;
    @SerializedName("steps_count")
    @Expose
    public int stepsCount;
    @SerializedName("title")
    @Expose
    public String title;
    /**
     * quest_id is an int, unlike the string ids of pets and accessories.
     */
    @SerializedName("quest_id")
    @Expose
    public int questId;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("frequency")
    @Expose
    public String frequency;
    @SerializedName("icon")
    @Expose
    public String icon;
    @SerializedName("status")
    @Expose
    public String status;
}
