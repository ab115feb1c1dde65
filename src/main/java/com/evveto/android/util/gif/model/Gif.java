/*
 * Gson-mapped, serializable model of one gif, holding its type and id strings and the renditions
 * read from the JSON key images.
 */
package com.evveto.android.util.gif.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Gif implements Serializable {

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("images")
    @Expose
    private Image image;

    /**
     * Each getter returns null when its key was absent, because Gson leaves unmatched object
     * fields unset.
     */
    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public Image getImage() {
        return image;
    }

}
