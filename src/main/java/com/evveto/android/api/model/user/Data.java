/*
 * Payload of a user response: the user, the ad settings, attachment permissions for photos and
 * gifs, a pet, and flags for funnel state and locked visitors.
 */
package com.evveto.android.api.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.pet.info.Pet;

public class Data {
    @Expose
    @SerializedName("ads")
    public Ads ads;
    @Expose
    @SerializedName("user")
    public User user;
    @Expose
    @SerializedName("is_funnel")
    public boolean isFunnel;
    /**
     * The photo and gif permissions share the BlockAttach type and differ only by their JSON key.
     */
    @Expose
    @SerializedName("thread_attach")
    public BlockAttach blockAttachPhoto;
    @Expose
    @SerializedName("thread_giff")
    public BlockAttach blockAttachGif;
    @Expose
    @SerializedName("visitors_locked")
    public boolean isVisitorsLocked;
    @Expose
    @SerializedName("pet")
    public Pet pet;
}
