// Stand-in for Google Play's in-app billing service (the Play Store's billing API v3), which can't be had here.
// It is not the real service: it has no product catalogue and knows no purchases, so it answers unpaid. Billing
// and subscriptions are reported as supported; store details exist only for products a test lists; every purchase
// request is refused with BILLING_UNAVAILABLE, so a purchase flow never goes through; owned purchases are only
// those a test records, and they still have to pass the app's signature check. The static *ForTest methods are
// for tests alone: nothing in the app or any start calls them.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    /** type + ":" + productId → details JSON. */
    private static final Map<String, String> sDetails = new LinkedHashMap<>();
    /** {type, purchase JSON, signature}. */
    private static final List<String[]> sPurchases = new ArrayList<>();

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** The details JSON of those of the given products that the store lists. */
    public List<String> getSkuDetails(int apiVersion, String packageName, String type, List<String> skus) {
        List<String> details = new ArrayList<>();
        synchronized (InAppBillingService.class) {
            for (String sku : skus) {
                String json = sDetails.get(type + ":" + sku);
                if (json != null) {
                    details.add(json);
                }
            }
        }
        return details;
    }

    /** The owned items of the type, each as {purchase JSON, signature}. */
    public List<String[]> getPurchases(int apiVersion, String packageName, String type) {
        List<String[]> owned = new ArrayList<>();
        synchronized (InAppBillingService.class) {
            for (String[] p : sPurchases) {
                if (p[0].equals(type)) {
                    owned.add(new String[]{p[1], p[2]});
                }
            }
        }
        return owned;
    }

    /**
     * A purchase request. The real service would answer RESULT_OK and show its purchase screen, which reports
     * back through the activity's onActivityResult; here billing is unavailable.
     */
    public int getBuyIntent(int apiVersion, String packageName, List<String> oldSkus, String sku, String type,
                            String developerPayload) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    /** Test only: lists a product, given as the store's details JSON (with "productId"). */
    public static synchronized void listProductForTest(String type, String productId, String detailsJson) {
        sDetails.put(type + ":" + productId, detailsJson);
    }

    /** Test only: records an owned purchase as the store would return it (purchase JSON and its signature). */
    public static synchronized void markPaidForTest(String type, String purchaseJson, String signature) {
        sPurchases.add(new String[]{type, purchaseJson, signature});
    }

    /** Test only: forgets every listed product and recorded purchase. */
    public static synchronized void resetForTest() {
        sDetails.clear();
        sPurchases.clear();
    }
}
