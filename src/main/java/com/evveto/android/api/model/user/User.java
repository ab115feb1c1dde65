/*
 * Full user profile from the user response, adding profile text, counters and relation flags to
 * UserLight. The static getUser overloads build a partial User from nearby, visitor or chat
 * message objects. id and idLong fall back to a stored id when id is null. ts and isVip scale
 * server values by 1000 before using them as milliseconds.
 */
package com.evveto.android.api.model.user;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.R;
import com.evveto.android.api.model.chat.Message;
import com.evveto.android.api.model.near.UserNear;
import com.evveto.android.api.model.visitots.Visitor;
import com.evveto.android.util.PreferenceManagerUtils;

public class User extends UserLight {
    @Expose
    @SerializedName("cover_id")
    public String coverId;
    @Expose
    @SerializedName("cover_png")
    public String coverPng;
    @Expose
    @SerializedName("city_id")
    public String cityId;
    @Expose
    @SerializedName("country_id")
    public String countryId;
    @Expose
    @SerializedName("country")
    public String country;
    @Expose
    @SerializedName("work")
    public String work;
    @Expose
    @SerializedName("language")
    public String language;
    @Expose
    @SerializedName("about")
    public String about;
    @Expose
    @SerializedName("vip_to")
    public long vipTo;
    @Expose
    @SerializedName("ts")
    public long ts;
    @Expose
    @SerializedName("education")
    public String education;
    @Expose
    @SerializedName("phone")
    public String phone;
    @Expose
    @SerializedName("partner")
    public String partner;
    /**
     * Reads either my_interests or interests from JSON, and writes back as my_interests.
     */
    @Expose
    @SerializedName(value = "my_interests", alternate = {"interests"})
    public int[] interests;
    @Expose
    @SerializedName("liked_me")
    public int likedMe;
    @Expose
    @SerializedName("i_liked")
    public int iLiked;
    @Expose
    @SerializedName("visitors")
    public int visitors;
    @Expose
    @SerializedName("is_like")
    public boolean isLike;
    @Expose
    @SerializedName("is_contact")
    public boolean isContact;
    @Expose
    @SerializedName("is_allowed_filters")
    public boolean isAllowedFiltersMessage;
    @Expose
    @SerializedName("ok")
    public int ok;
    @Expose
    @SerializedName("is_liked")
    public boolean isLiked;
    @Expose
    @SerializedName("no_photo")
    public boolean noPhoto;
    @Expose
    @SerializedName("avatar_moderation_failed")
    public boolean avatarModerationFailed;
    /**
     * Starts empty rather than null when the key is absent.
     */
    @Expose
    @SerializedName("chat_salt")
    public String chat_salt = "";

    /**
     * Copies only id, name, age, online state and photo; every other field keeps its default.
     */
    public static User getUser(UserNear userNear) {
        User user = new User();
        user.id = userNear.id;
        user.name = userNear.name;
        user.age = userNear.age;
        user.isOnline = userNear.isOnline;
        user.photo = userNear.photo;
        return user;
    }

    public static User getUser(Visitor visitor) {
        User user = new User();
        user.id = visitor.id;
        user.name = visitor.name;
        user.age = visitor.age;
        user.isOnline = visitor.isOnline;
        user.photo = visitor.photo;
        return user;
    }

    /**
     * Sets id from message.s and a new Photo that holds only message.p as thumb; name stays empty
     * and age stays 0.
     */
    public static User getUser(Message message) {
        User user = new User();
        user.id = message.s;
        Photo photo = new Photo();
        photo.thumb = message.p;
        user.photo = photo;
        return user;
    }

    public String id(Context context) {
        // When id is null, the result comes from PreferenceManagerUtils.getUserId(context)
        // instead.
        return id != null ? id : PreferenceManagerUtils.getUserId(context);
    }

    public long idLong(Context context) {
        // Long.valueOf throws NumberFormatException for a non-numeric id; a null id falls back to
        // the stored long id.
        return id != null ? Long.valueOf(id) : PreferenceManagerUtils.getUserIdLong(context);
    }

    @Override
    public String age(Context context) {
        // The quantity picks the plural form for age, and the same age fills the format argument.
        return context.getResources().getQuantityString(R.plurals.agePlural, age, age);
    }

    public Long ts() {
        // Scales ts by 1000, so 5 becomes 5000 ms; a ts of zero returns the current time instead.
        return ts != 0 ? ts * 1000 : System.currentTimeMillis();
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

    @Override
    public int hashCode() {
        // Combines id, name and cityId; id and name must be non-null, a null cityId counts as 0.
        return id.hashCode() + name.hashCode() + (cityId != null ? cityId.hashCode() : 0);
    }

    public boolean isVip() {
        // Scales vipTo by 1000 before comparing it with the current millis, and the bound is
        // inclusive. A vipTo of 0 always lies in the past, so it yields false.
        return System.currentTimeMillis() <= vipTo * 1000;
    }
}
