/*
 * Inventory keeps two maps keyed by SKU: one holds product listings and the other holds owned
 * purchases. Code in this package fills them through the package-private adders, and callers
 * outside the package can only read them.
 */
package com.evveto.android.util.innapp;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' store details and the owned purchases, by SKU, as last queried.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    /**
     * The key is taken from the details themselves. A second entry with the same SKU replaces the
     * first, so the map always holds the latest.
     */
    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    /**
     * Purchases are keyed by the SKU read from their JSON, and a later purchase of the same SKU
     * replaces the earlier one.
     */
    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
