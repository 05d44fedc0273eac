/*
 * Read-only view of a store purchase handed to UnityIapCallback.
 */
package com.melteno.unity.iap;

public interface IUnityPurchase {
    String getOriginalJson();

    String getSku();

    String getOrderId();
}
