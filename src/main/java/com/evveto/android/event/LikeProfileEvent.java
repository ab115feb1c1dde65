/*
 * Carries a like flag together with the id of a profile.
 */
package com.evveto.android.event;

public class LikeProfileEvent {

    public boolean hasLike;
    public String id;

    public LikeProfileEvent(boolean hasLike, String id) {
        this.hasLike = hasLike;
        this.id = id;
    }
}
