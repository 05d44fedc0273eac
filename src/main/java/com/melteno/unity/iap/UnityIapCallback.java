package com.melteno.unity.iap;

/**
 * What the store reports back to the game side.
 */
public interface UnityIapCallback {
    void onIapSetupDidFinish(boolean success);

    /**
     * The subscriptions owned now; null when they could not be queried.
     */
    void onIapSubscriptionDidUpdate(IUnityPurchase[] purchases);

    void onIapPurchaseDidStart(String sku, IUnitySkuDetails skuDetails);

    /**
     * skuDetails is null when the SKU was not queried before.
     */
    void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails skuDetails);

    void onIapPurchaseDidFail(String sku, IUnitySkuDetails skuDetails, String errMsg);

    void onIapPurchaseDidRevoke(IUnityPurchase purchase);

    void onIapQuerySkuDetailDidFail(String err);

    void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetails);
}
