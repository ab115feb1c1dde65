/*
 * Maps the paging block of a photo listing: cursors holds the before and after tokens, exposed as
 * previous and next for fetching the adjacent page.
 */
package com.evveto.android.api.model.facebookphoto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Page {

    @Expose
    @SerializedName("cursors")
    public Cursors cursor;


    public class Cursors {

        @Expose
        @SerializedName("before")
        public String previous;

        @Expose
        @SerializedName("after")
        public String next;

        public String getNext() {
            return next;
        }

        public String getPrevious() {
            return previous;
        }
    }
}
