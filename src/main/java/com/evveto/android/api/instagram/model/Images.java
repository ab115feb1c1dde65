/*
 * Gson model holding three renditions of one media item: low resolution, standard resolution
 * (originalImage) and thumbnail.
 */
package com.evveto.android.api.instagram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Images {

    @Expose
    @SerializedName("low_resolution")
    public Image lowResolutionImage;

    @Expose
    @SerializedName("standard_resolution")
    public Image originalImage;

    @Expose
    @SerializedName("thumbnail")
    public Image thumbnail;

}
