// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), a billing
// service that is not rebuilt here. The store answers unpaid: setup succeeds, nothing is owned,
// SKU details come from the JSON file named by -Dstub.billing.skus (default skus.json next to
// this file), and a purchase fails with a message. No setting makes it take payment.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int ERROR = 6;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static boolean sPaid = false;
    private static final List<Purchase> sOwned = new ArrayList<>();

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build accepts a null listener and never requires enablePendingPurchases in this stub,
         * whereas Play Billing's builder throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    /**
     * Setup always reports OK on the next main-looper turn, and onBillingServiceDisconnected is
     * never called; Play Billing instead binds to the Play Store service and can report an
     * unavailable or lost connection.
     */
    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        try {
            List<SkuDetails> found = new ArrayList<>();
            String path = System.getProperty("stub.billing.skus", "stubs/com/android/billingclient/api/skus.json");
            JSONArray skus = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
            for (int i = 0; i < skus.length(); i++) {
                JSONObject sku = skus.getJSONObject(i);
                if (params.getSkusList().contains(sku.optString("productId")) && params.getSkuType().equals(sku.optString("type"))) {
                    found.add(new SkuDetails(sku.toString()));
                }
            }
            mHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
        } catch (Exception e) {
            BillingResult result = new BillingResult(BillingResponseCode.ERROR, "SKU details unreadable: " + e.getMessage());
            mHandler.post(() -> listener.onSkuDetailsResponse(result, null));
        }
    }

    /**
     * The flow starts; its outcome comes to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen opens. The returned result is OK whenever
        // no exception occurs, and the outcome reaches the listener on the main looper.
        SkuDetails details = params.getSkuDetails();
        if (!sPaid) {
            mHandler.post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR,
                    "Payment declined: this store takes no payment"), null));
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.stub-" + (sOwned.size() + 1));
                json.put("packageName", mContext.getPackageName());
                json.put("productId", details.getSku());
                json.put("type", details.getType());
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                final Purchase purchase = new Purchase(json.toString(), "");
                sOwned.add(purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                mHandler.post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
            } catch (Exception e) {
                return new BillingResult(BillingResponseCode.ERROR, e.getMessage());
            }
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : sOwned) {
            if (skuType.equals(purchase.getType())) {
                owned.add(purchase);
            }
        }
        mHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }
}
