/*
 * One pet record mapped from JSON; it is Serializable, and its Accessories elements are too, so a
 * Pet can be serialized along with its accessories list.
 */
package com.evveto.android.api.model.pet.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.pet.shop.Accessories;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Pet implements Serializable {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("user_id")
    @Expose
    public String user_id;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * Reads the hearts key, not points; the points key feeds exp below.
     */
    @SerializedName("hearts")
    @Expose
    public int points;
    @SerializedName("template")
    @Expose
    public String template;
    @SerializedName("level")
    @Expose
    public String level;
    /**
     * Read from points_total and held as a double, unlike the int fields.
     */
    @SerializedName("points_total")
    @Expose
    public double expTotal;
    @SerializedName("points")
    @Expose
    public double exp;
    /**
     * This list and accessories both start empty, so absent keys leave them non-null.
     */
    @SerializedName("equip_images")
    @Expose
    public List<String> equipImages = new ArrayList<>();
    @SerializedName("is_hungry")
    @Expose
    public boolean isHungry;
    @SerializedName("created_at")
    @Expose
    public long createdAt;
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("accessories")
    @Expose
    public List<Accessories> accessories = new ArrayList<>();
    /**
     * Reads share_photo_uri into a field spelled Url.
     */
    @SerializedName("share_photo_uri")
    @Expose
    public String sharePhotoUrl;
}
