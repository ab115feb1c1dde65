/*
 * Pairs a sticker Item with a usage counter that RecentStickersList raises on each repeat and
 * sorts by. Identity is the item alone, so the counter never affects equality.
 */
package com.evveto.android.api.model.stickers.recent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.stickers.Item;

public class RecentSticker {
    @Expose
    @SerializedName("sticker")
    private Item sticker;
    @Expose
    @SerializedName("priority")
    private int priorityCounter;

    public RecentSticker(Item sticker) {
        this.sticker = sticker;
        this.priorityCounter = 1;
    }

    public Item getSticker() {
        return sticker;
    }

    public int getPriorityCounter() {
        return priorityCounter;
    }

    public void incrementCounter() {
        // Maps n to 2n+1 in long arithmetic, capped at Integer.MAX_VALUE so it cannot wrap: 1
        // becomes 3, then 7, then 15.
        priorityCounter = (int) Math.min(Integer.MAX_VALUE, 2L * priorityCounter + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecentSticker that = (RecentSticker) o;

        // Compares only the wrapped Item through Item's own equals, and hashCode uses the same
        // Item, so the two agree.
        return sticker.equals(that.sticker);

    }

    @Override
    public int hashCode() {
        return sticker.hashCode();
    }
}
