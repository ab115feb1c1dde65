/*
 * Builds a shuffled list of selected sticker items from the sticker catalogue saved by
 * PreferenceManagerUtils.setStickers. The first call loads the catalogue, keeps from each pack
 * only the items whose key is on a fixed list chosen by the pack name, and caches the result in a
 * static list. Later calls reshuffle that same list in place and return it, so all callers share
 * one mutable list. If the catalogue is missing or fails validate(), the list stays empty and the
 * next call tries again.
 */
package com.evveto.android.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evveto.android.api.model.stickers.Item;
import com.evveto.android.api.model.stickers.Sticker;
import com.evveto.android.api.model.stickers.StickersResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StickerRundomizer {

    /**
     * Process-wide cache shared by every caller, filled once and never cleared here.
     */
    private static List<Item> randomizedStickers = new ArrayList<>();

    @NonNull
    public static List<Item> getRandomStickers(Context context) {
        // An empty list means either first use or no usable catalogue yet, so loading is tried
        // again.
        if (randomizedStickers.isEmpty()) {
            return randomizeStickers(context);
        }
        Collections.shuffle(randomizedStickers);
        return randomizedStickers;
    }

    @NonNull
    private static List<Item> randomizeStickers(Context context) {
        // Items are appended to the shared list, so this must run only while the list is empty,
        // which getRandomStickers ensures.
        StickersResponse stickers = PreferenceManagerUtils.getStickers(context);
        if (stickers != null && stickers.validate()) {
            for (Sticker sticker : stickers.data.stickers) {
                List<Item> shuffleSticker = getGoodStickers(sticker);
                randomizedStickers.addAll(shuffleSticker);
            }
            Collections.shuffle(randomizedStickers);
        }

        return randomizedStickers;
    }

    @NonNull
    private static List<Item> getGoodStickers(Sticker sticker) {
        List<Item> stickerList = new ArrayList<>();
        final List<String> goodStickersNameList = getGoodStickersNameList(sticker.info.name);

        // Keeps the item order of the pack. An item is added once per matching name, and within
        // each pack's list the names are distinct.
        final Iterator<Item> listIterator = sticker.items.listIterator();
        while (listIterator.hasNext()) {
            final Item item = listIterator.next();
            for (String emotionKey : goodStickersNameList) {
                if (emotionKey.equals(item.key)) {
                    stickerList.add(item);
                }
            }
        }

        return stickerList;
    }

    @NonNull
    private static List<String> getGoodStickersNameList(String stickerName) {
        List<String> goodStickersNameList = new ArrayList<>();
        // Lowercases the pack name so matching ignores case. A name not listed here gives an empty
        // list, and that pack then adds nothing.
        switch (stickerName.toLowerCase()) {
            case "standard":
                goodStickersNameList.add(":standard_8:");
                goodStickersNameList.add(":standard_4:");
                goodStickersNameList.add(":standard_5:");
                goodStickersNameList.add(":standard_1:");
                break;
            case "ralph":
                goodStickersNameList.add(":ralph_1:");
                goodStickersNameList.add(":ralph_14:");
                goodStickersNameList.add(":ralph_10:");
                goodStickersNameList.add(":ralph_11:");
                break;
            case "htf":
                goodStickersNameList.add(":htf_1:");
                goodStickersNameList.add(":htf_5:");
                goodStickersNameList.add(":htf_15:");
                goodStickersNameList.add(":htf_2:");
                break;
            case "ginger":
                goodStickersNameList.add(":ginger_4:");
                goodStickersNameList.add(":ginger_1:");
                goodStickersNameList.add(":ginger_16:");
                break;
            case "jerboa":
                goodStickersNameList.add(":jerboa_1:");
                goodStickersNameList.add(":jerboa_12:");
                break;
            case "smile":
                goodStickersNameList.add(":smile_5:");
                break;
            case "cat":
                goodStickersNameList.add(":cat_1:");
                goodStickersNameList.add(":cat_14:");
                break;
            case "owl":
                goodStickersNameList.add(":owl_12:");
                goodStickersNameList.add(":owl_9:");
                goodStickersNameList.add(":owl_7:");
                break;
            case "den":
                goodStickersNameList.add(":den_3:");
                goodStickersNameList.add(":den_12:");
                goodStickersNameList.add(":den_9:");
                break;
        }
        return goodStickersNameList;
    }

}
