/*
 * One accessory record mapped from JSON, Serializable as part of Pet, with an extra state enum
 * field that starts at BUY.
 */
package com.evveto.android.api.model.pet.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Accessories implements Serializable {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("template_id")
    @Expose
    public String template_id;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * The cost_points key is read as the int costPoints.
     */
    @SerializedName("cost_points")
    @Expose
    public int costPoints;
    @SerializedName("equipped")
    @Expose
    public boolean equipped;
    @SerializedName("icon")
    @Expose
    public String icon;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("template")
    @Expose
    public String template;
    @SerializedName("image")
    @Expose
    public String image;

    /**
     * Lacks Expose, unlike the mapped fields; each new object, including one Gson builds through
     * the no-arg constructor, begins as BUY.
     */
    public State state = State.BUY;

    public enum State {
        BUY, SELECT, REMOVE
    }

}
