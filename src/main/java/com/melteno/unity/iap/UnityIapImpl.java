/*
 * setup must run first, because it builds the billing client with this object as its purchase
 * listener and connects it. querySkuDetails then fills mSkuDetails, and purchase can launch a
 * billing flow only for a SKU found there. The store's answer to that flow arrives in
 * onPurchasesUpdated, which looks up details by the purchase's SKU, or by mPurchasingSku on
 * failure. Results reach the game only through mCallback, as the wrappers built by the two wrap
 * helpers.
 */
package com.melteno.unity.iap;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.melteno.billing.UnityIap;
import com.melteno.common.UserPrefs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-app purchases of the game over the Play billing client. Every answer goes to the
 * UnityIapCallback given to setup. A purchase that went through, or an in-app product found owned
 * at setup, turns ads off for good (UnityIap.isIAPNoAD).
 */
public class UnityIapImpl implements PurchasesUpdatedListener {
    private Activity mActivity;
    private UnityIapCallback mCallback;
    private BillingClient mBillingClient;
    /**
     * Filled by each successful querySkuDetails; a later query replaces entries with the same SKU
     * and keeps the rest.
     */
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();
    /**
     * SKU of the last flow launched, used to name the item when the store reports a failure that
     * carries no purchases.
     */
    private String mPurchasingSku;

    public void setup(Activity activity, UnityIapCallback callback) {
        mActivity = activity;
        mCallback = callback;
        // The Play billing builder requires enablePendingPurchases before build.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK response code counts as success; the game hears the result before the
                // owned-items check runs.
                boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                mCallback.onIapSetupDidFinish(success);
                if (success) {
                    // Only in-app items are checked; any owned one sets the no-ad flag, while an
                    // empty or failed query leaves the flag as it was.
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
                            UserPrefs.setBoolForKey(UnityIap.kIAPNoAD, true);
                        }
                    });
                }
            }

            // A lost connection is neither retried nor reported; later calls keep using the same
            // client.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Prices of the given in-app SKUs; the details are kept for their purchase.
     */
    public void querySkuDetails(String[] skus) {
        // The query is of the in-app type only.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(skus)).setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, (result, list) -> {
            // A non-OK code or a null list fails with the store's debug message; an empty list
            // still succeeds and reports an empty array.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                mCallback.onIapQuerySkuDetailDidFail(result.getDebugMessage());
                return;
            }
            IUnitySkuDetails[] details = new IUnitySkuDetails[list.size()];
            for (int i = 0; i < details.length; i++) {
                mSkuDetails.put(list.get(i).getSku(), list.get(i));
                details[i] = wrap(list.get(i));
            }
            mCallback.onIapQuerySkuDetailDidSucceed(details);
        });
    }

    /**
     * Buys an in-app SKU whose details were queried before.
     */
    public void purchase(String sku) {
        SkuDetails details = mSkuDetails.get(sku);
        // Start is reported before any check, so an unqueried SKU produces a start with null
        // details followed by a fail.
        mCallback.onIapPurchaseDidStart(sku, wrap(details));
        if (details == null) {
            mCallback.onIapPurchaseDidFail(sku, null, "SKU details not queried: " + sku);
            return;
        }
        mPurchasingSku = sku;
        // This result only says whether the flow opened; the outcome of the purchase comes later
        // through onPurchasesUpdated.
        BillingResult result = mBillingClient.launchBillingFlow(mActivity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            mCallback.onIapPurchaseDidFail(sku, wrap(details), result.getDebugMessage());
        }
    }

    /**
     * The subscriptions owned now, or null when they cannot be queried.
     */
    public void refreshSubscriptions() {
        // Queried on every call and not cached; an OK answer with no purchases reports an empty
        // array, unlike the null of a failed query.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mCallback.onIapSubscriptionDidUpdate(null);
                return;
            }
            IUnityPurchase[] owned = new IUnityPurchase[purchases.size()];
            for (int i = 0; i < owned.length; i++) {
                owned[i] = wrap(purchases.get(i));
            }
            mCallback.onIapSubscriptionDidUpdate(owned);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK code, including a user cancel, is reported as a failure of mPurchasingSku
        // with its cached details.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            mCallback.onIapPurchaseDidFail(mPurchasingSku, wrap(mSkuDetails.get(mPurchasingSku)), billingResult.getDebugMessage());
            return;
        }
        // Every purchase in the list sets the no-ad flag and is reported; details come from the
        // cache by that purchase's SKU, null if never queried.
        for (Purchase purchase : purchases) {
            UserPrefs.setBoolForKey(UnityIap.kIAPNoAD, true);
            IUnityPurchase unityPurchase = wrap(purchase);
            mCallback.onIapPurchaseDidFinish(unityPurchase, wrap(mSkuDetails.get(unityPurchase.getSku())));
        }
    }

    private static IUnitySkuDetails wrap(final SkuDetails details) {
        // Null stays null, so callbacks can tell an unqueried SKU apart.
        if (details == null) {
            return null;
        }
        return new IUnitySkuDetails() {
            @Override
            public String getSku() {
                return details.getSku();
            }

            @Override
            public String getPrice() {
                return details.getPrice();
            }
        };
    }

    private static IUnityPurchase wrap(final Purchase purchase) {
        return new IUnityPurchase() {
            @Override
            public String getOriginalJson() {
                return purchase.getOriginalJson();
            }

            @Override
            public String getSku() {
                // The first SKU in the purchase's list stands for the whole purchase.
                return purchase.getSkus().get(0);
            }

            @Override
            public String getOrderId() {
                return purchase.getOrderId();
            }
        };
    }
}
