/*
 * Events for profile photo changes, each holding the photo added or removed, plus an empty cache
 * marker.
 */
package com.evveto.android.event;

import com.evveto.android.api.model.user.Photo;

public class UpdateProfileEvent {

    public static class AddPhoto {

        public Photo photo;

        public AddPhoto(Photo photo) {
            this.photo = photo;
        }
    }

    public static class RemovePhoto {

        public Photo photo;

        public RemovePhoto(Photo photo) {
            this.photo = photo;
        }
    }

    public static class Cache {

    }
}
