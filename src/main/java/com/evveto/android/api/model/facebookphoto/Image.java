/*
 * Maps one photo entry with its id, icon url, link and a list of size variants, plus a local
 * checked flag for selection. getOriginalSource picks the tallest of those variants.
 */
package com.evveto.android.api.model.facebookphoto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Image {

    /**
     * Filled from the JSON icon key, even though the field is named picture.
     */
    @Expose
    @SerializedName("icon")
    public String picture;

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("images")
    public List<SourceImage> sourceImages = new ArrayList<>();

    @Expose
    @SerializedName("link")
    public String link;

    /**
     * Carries no JSON annotations; it records whether the photo is selected and starts false.
     */
    private boolean isChecked = false;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<SourceImage> getSourceImages() {
        return sourceImages;
    }

    public void setSourceImages(List<SourceImage> sourceImages) {
        this.sourceImages = sourceImages;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Returns the variant with the largest height parsed as an integer; width is ignored.
     * Comparing numbers means "1080" beats "960", though as text it sorts first. An empty list
     * makes Collections.max throw NoSuchElementException, and a missing or non-numeric height
     * throws NumberFormatException.
     */
    public SourceImage getOriginalSource() {
        return Collections.max(sourceImages, new Comparator<SourceImage>() {
            @Override
            public int compare(SourceImage s1, SourceImage s2) {
                int height1 = Integer.parseInt(s1.height);
                int height2 = Integer.parseInt(s2.height);

                if (height1 > height2)
                    return 1;
                else if (height1 == height2)
                    return 0;
                else
                    return -1;
            }
        });
    }
}
