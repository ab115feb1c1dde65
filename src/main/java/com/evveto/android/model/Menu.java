package com.evveto.android.model;

import android.graphics.Color;

/**
 * Mutable menu entry whose setters each return this, so icon, title, badge text, badge background
 * and text color can be set in one chained expression.
 */
public class Menu {

    public int image = 0;
    public String title;
    public int backgroundCount = 0; //set resource of background;
    public String count;
    /**
     * Badge text color stays white until setColorText changes it.
     */
    public int colorCount = Color.WHITE;

    public Menu setTitle(String title) {
        this.title = title;
        return this;
    }

    public Menu setColorText(int color) {
        this.colorCount = color;
        return this;
    }

    public Menu setImageResource(int image) {
        this.image = image;
        return this;
    }

    /**
     * Stores the id in backgroundCount, the badge background resource.
     */
    public Menu setBadgeImageResource(int resId) {
        this.backgroundCount = resId;
        return this;
    }

    public Menu setBadge(String count) {
        this.count = count;
        return this;
    }

}
