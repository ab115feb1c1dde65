/*
 * Keeps recently used stickers as a serializable list of RecentSticker entries. addRecentSticker
 * either appends a new item or raises the counter of the equal entry already stored, and sortList
 * orders entries by counter. getSticker then presents the current order as a pack named Recent, so
 * sortList must run first for the most used items to lead.
 */
package com.evveto.android.api.model.stickers.recent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;
import com.evveto.android.api.model.stickers.Info;
import com.evveto.android.api.model.stickers.Item;
import com.evveto.android.api.model.stickers.Sticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentStickersList extends BaseResponse {
    @Expose
    @SerializedName("recent_stickers")
    private ArrayList<RecentSticker> recentStickers = new ArrayList<>();

    public ArrayList<RecentSticker> getRecentStickers() {
        return recentStickers;
    }

    public void setRecentStickers(ArrayList<RecentSticker> recentStickers) {
        this.recentStickers = recentStickers;
    }

    /**
     * The lookup matches on the Item. On a repeat, the argument is dropped and the stored entry's
     * counter grows instead, so that entry keeps its place until sortList runs.
     */
    public void addRecentSticker(RecentSticker sticker) {
        if (recentStickers.contains(sticker)) {
            int i = recentStickers.indexOf(sticker);
            if (i != -1) {
                recentStickers.get(i).incrementCounter();
            }
        } else {
            recentStickers.add(sticker);
        }
    }

    public void sortList() {
        // Orders entries by counter, highest first. Collections.sort is stable, so equal counters
        // keep their insertion order; counters 1, 7, 3 become 7, 3, 1.
        Collections.sort(recentStickers, new Comparator<RecentSticker>() {
            @Override
            public int compare(RecentSticker s1, RecentSticker s2) {
                if (s2.getPriorityCounter() > s1.getPriorityCounter()) {
                    return 1;
                } else if (s2.getPriorityCounter() < s1.getPriorityCounter()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    private List<Item> getItems() {
        List<Item> list = new ArrayList<>();
        for (RecentSticker o : recentStickers) {
            list.add(o.getSticker());
        }
        return list;
    }

    /**
     * Items follow the list's current order, and the info carries a name with a null preview.
     */
    public Sticker getSticker() {
        Sticker sticker = new Sticker();
        sticker.info = getInfo();
        sticker.items = getItems();
        return sticker;
    }

    // dummy info model
    private Info getInfo() {
        Info info = new Info();
        info.name = "Recent";
        return info;
    }

    @Override
    public boolean validate() {
        return !recentStickers.isEmpty();
    }
}
