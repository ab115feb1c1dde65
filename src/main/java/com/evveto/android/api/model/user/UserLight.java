/*
 * Basic user data that User extends: id, name, age, online state, gender, city and photos. The
 * accessors give display-ready values, returning "empty" for a missing photo size and leaving out
 * the age when it is 0.
 */
package com.evveto.android.api.model.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserLight implements Serializable {
    /**
     * Instance field used as the default for name and gender, so both start as "" rather than
     * null.
     */
    private final String EMPTY = "";

    /**
     * Accepts either user_id or id from JSON, and is serialized as user_id.
     */
    @Expose
    @SerializedName(value = "user_id", alternate = {"id"})
    public String id;
    @Expose
    @SerializedName("name")
    public String name = EMPTY;
    @Expose
    @SerializedName("age")
    public int age;
    @Expose
    @SerializedName(value = "is_online", alternate = {"online"})
    public boolean isOnline;
    @Expose
    @SerializedName("photos")
    public List<Photo> photos = new ArrayList<>();
    @Expose
    @SerializedName("gender")
    public String gender = EMPTY;
    @Expose
    @SerializedName("city")
    public String city;
    @Expose
    @SerializedName("photo")
    public Photo photo;

    public boolean isMan() {
        // Only the exact lowercase "m" counts; null or any other value returns false.
        return "m".equals(gender);
    }

    public String getPhotoOriginal() {
        // Reads the field directly with the same "empty" fallback as Photo.getOriginal, and also
        // covers a null photo.
        return photo != null && !TextUtils.isEmpty(photo.original) ? photo.original : "empty";
    }

    public String getPhotoThumb() {
        return photo != null && !TextUtils.isEmpty(photo.thumb) ? photo.thumb : "empty";
    }

    public String getPhotoMiddle() {
        return photo != null && !TextUtils.isEmpty(photo.middle) ? photo.middle : "empty";
    }

    public String nameAge() {
        // An age of 0 is treated as unknown and gives just the name; an age of 25 gives the name
        // followed by ", 25".
        if (age != 0) {
            return name + ", " + age;
        } else {
            return name;
        }
    }

    public String age(Context context) {
        return context.getResources().getQuantityString(R.plurals.agePlural, age, age);
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", city='" + city + '\'' +
                ", gender='" + gender + '\'' +
                ", age=" + age +
                '}';
    }
}
