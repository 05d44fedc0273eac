package com.melteno.unity.iap;

public interface IUnitySkuDetails {
    String getSku();

    /**
     * The price formatted for display, with its currency sign.
     */
    String getPrice();
}
