/*
 * Wraps the billing service for one app, and startSetup must succeed before any query or purchase.
 * queryInventoryAsync builds an Inventory on a worker thread and posts it to the main thread. A
 * subscription purchase stays pending from launchSubscriptionPurchaseFlow until
 * handleActivityResult gets the matching request code. Both paths share mAsyncInProgress, set and
 * cleared by synchronized flagStartAsync and flagEndAsync, so a query and a purchase cannot
 * overlap. After dispose, startSetup, queryInventoryAsync and launchSubscriptionPurchaseFlow throw
 * IllegalStateException.
 */
package com.evveto.android.util.innapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API v3) helper: connects to the billing service, queries the owned purchases
 * and the products' store details, and runs the subscription purchase flow. Every purchase the
 * service hands over must carry a signature that verifies (SHA1withRSA) against the app's base64
 * public key; a purchase that fails the check is not owned, and a purchase flow that returns one
 * fails. Only one asynchronous operation runs at a time.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    /**
     * Codes 0 to 8 come from the service and have entries in RESPONSE_DESC. The negative codes
     * below are the helper's own.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Subscriptions are queried only when the service reported subs support at setup.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    // Extras of the purchase screen's result
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * Indexed by response code, so the entry at index n must begin with "n:". Codes outside 0 to 8
     * fall through to the switch in getResponseDesc.
     */
    private static final String[] RESPONSE_DESC = {"0:OK", "1:User Canceled", "2:Service Unavailable",
            "3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
            "7:Item Already Owned", "8:Item not owned"};

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Carries inventory results from the worker thread back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by a successful startSetup and cleared by dispose. Queries and purchases reach it
     * only after checkSetupDone.
     */
    private InAppBillingService mService;
    private boolean mSetupDone;
    private boolean mDisposed;
    /**
     * Cached at setup, so queryInventory and launchSubscriptionPurchaseFlow read it without asking
     * the service again.
     */
    private boolean mSubscriptionsSupported;
    /**
     * True from flagStartAsync until flagEndAsync. mAsyncOperation names the running operation for
     * error messages and is empty when idle.
     */
    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";
    // The purchase flow waiting for the purchase screen's result
    private int mRequestCode;
    /**
     * Non-null only while a purchase flow waits for its result. handleActivityResult clears it
     * before calling it, so a second result with the same code is not taken.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context so the helper does not hold on to the caller's Activity;
        // only the package name is read from it.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Connects to the billing service and checks that it supports billing v3; the listener gets
     * the outcome.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        InAppBillingService service = new InAppBillingService();
        String packageName = mContext.getPackageName();
        // Runs on the calling thread, and the listener is called before startSetup returns.
        // Without inapp support, mSetupDone stays false and mService unset, so startSetup may be
        // called again.
        int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
            }
            return;
        }
        // Missing subs support does not fail setup. It only turns subscription queries off and
        // makes purchase flows fail with -1009.
        mSubscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        mService = service;
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    /**
     * Queries the owned purchases (and, with querySkuDetails, the store details of the owned and
     * the given products) on a background thread; the listener gets the inventory on the main
     * thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        // Throws before the thread starts if a purchase flow or another query is still running.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    // A failure in either the inapp or the subs query leaves inventory null, so
                    // the listener never sees a partial inventory.
                    inventory = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Cleared on the worker thread before posting, so the listener may start another
                // operation at once.
                flagEndAsync();
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If dispose ran while the query was in flight, the result is dropped.
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        Inventory inventory = new Inventory();
        queryItems(inventory, ITEM_TYPE_INAPP, querySkuDetails, moreItemSkus);
        // Inapp items are queried first, and an IabException there skips the subs query.
        if (mSubscriptionsSupported) {
            queryItems(inventory, ITEM_TYPE_SUBS, querySkuDetails, moreSubsSkus);
        }
        return inventory;
    }

    private void queryItems(Inventory inventory, String type, boolean querySkuDetails, List<String> moreSkus)
            throws IabException {
        String packageName = mContext.getPackageName();
        List<String> skus = new ArrayList<>();
        // Each owned entry holds the purchase JSON at index 0 and its signature at index 1.
        // Entries that fail verification are left out of both the inventory and the SKU list.
        for (String[] owned : mService.getPurchases(API_VERSION, packageName, type)) {
            Purchase purchase = verifiedPurchase(owned[0], owned[1]);
            if (purchase != null) {
                inventory.addPurchase(purchase);
                skus.add(purchase.getSku());
            }
        }
        if (!querySkuDetails) {
            return;
        }
        // Extra SKUs are appended without duplicates: owned [a] with moreSkus [a, b] gives [a, b].
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With nothing owned and nothing extra asked for, no details request is sent.
        if (skus.isEmpty()) {
            return;
        }
        for (String json : mService.getSkuDetails(API_VERSION, packageName, type, skus)) {
            try {
                inventory.addSkuDetails(new SkuDetails(type, json));
            } catch (JSONException e) {
                // One unparsable entry fails the whole query with -1002.
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bad SKU details: " + json, e);
            }
        }
    }

    /**
     * Asks the billing service to buy (or switch to, from oldSkus) the subscription. A refusal
     * reaches the listener at once; otherwise the store's purchase screen reports back through
     * handleActivityResult with requestCode.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, List<String> oldSkus,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        // The flag is set before the checks, so each early return must clear it again.
        flagStartAsync("launchPurchaseFlow");
        if (!mSubscriptionsSupported) {
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            }
            return;
        }
        // oldSkus go to the service alongside the new sku, so an owned subscription can be swapped
        // for this one.
        int response = mService.getBuyIntent(API_VERSION, act.getPackageName(), oldSkus, sku, ITEM_TYPE_SUBS, extraData);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            }
            return;
        }
        // From here the async flag stays set until handleActivityResult takes the matching result.
        // Meanwhile, queries and dispose throw.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
    }

    /**
     * Takes the purchase screen's result for the pending purchase flow; false when the result is
     * not for it. The purchase reaches the listener only when its signature verifies.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no flow pending, are left to the caller.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared and the flag ended before the listener runs, so the listener can
        // start a new flow.
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        // A missing RESPONSE_CODE extra counts as OK. For example, RESULT_OK with code 7 gives
        // "Problem purchasing item." with response 7, which getResponseDesc shows as "7:Item
        // Already Owned". RESULT_CANCELED gives -1005 whatever the code.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            // The purchase is passed on only if it verifies. Otherwise the listener gets -1003 and
            // a null purchase.
            purchase = verifiedPurchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                    data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            result = purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                    : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * Lets go of the billing service. Not while an asynchronous operation runs.
     */
    public void dispose() throws IabAsyncInProgressException {
        // Only the flag check is locked. A pending purchase flow also counts as running, so
        // dispose throws until its result arrives.
        synchronized (this) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                        + mAsyncOperation + ") is in progress.");
            }
        }
        mSetupDone = false;
        // From here, calls that check state throw, and query results still in flight are dropped.
        mDisposed = true;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * The purchase, or null when its signature does not verify against the app's key or its data
     * is not purchase JSON.
     */
    private Purchase verifiedPurchase(String purchaseJson, String signature) {
        if (!verifySignature(purchaseJson, signature)) {
            Log.w(TAG, "Purchase signature verification FAILED: " + purchaseJson);
            return null;
        }
        try {
            // Parsed only after the signature passes, so unsigned data never becomes a Purchase.
            return new Purchase(purchaseJson);
        } catch (JSONException e) {
            Log.w(TAG, "Bad purchase data: " + purchaseJson);
            return null;
        }
    }

    private boolean verifySignature(String signedData, String signature) {
        // Empty data, signature or key gives false without trying. The key is decoded from base64
        // and rebuilt on every call.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON string exactly as received, so the
            // string must reach here unchanged.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A bad key, bad base64 or a malformed signature: nothing verifies
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    static String getResponseDesc(int code) {
        // Codes 0 to 8 come from the table; for example, 2 gives "2:Service Unavailable". The
        // helper's own codes get their text from the switch; for example, -1003 gives
        // "-1003:Purchase signature verification failed". Any other code, such as 9, gives
        // "9:Unknown".
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[code];
        }
        switch (code) {
            case IABHELPER_BAD_RESPONSE:
                return code + ":Bad response received";
            case IABHELPER_VERIFICATION_FAILED:
                return code + ":Purchase signature verification failed";
            case IABHELPER_USER_CANCELLED:
                return code + ":User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
                return code + ":Unknown purchase response";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE:
                return code + ":Subscriptions not available";
            default:
                return code + ":Unknown";
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        // Disposal is checked first, so after dispose the message says disposed rather than not
        // set up.
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized with flagEndAsync, because the query thread ends the flag off the main thread.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Thrown when an operation or dispose is tried while another async operation is running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
