package com.melteno.billing;

import com.melteno.common.UserPrefs;
import com.melteno.unity.iap.UnityIapImpl;

/**
 * Entry to the in-app purchases. Whether ads are off is kept across runs, so it can be read right
 * after setup, before the store has answered.
 */
public class UnityIap {
    public static final String kIAPNoAD = "IAP_NO_AD";

    private static final UnityIap INSTANCE = new UnityIap();

    private final UnityIapImpl mImpl = new UnityIapImpl();

    public static UnityIap getInstance() {
        return INSTANCE;
    }

    public UnityIapImpl getImpl() {
        return mImpl;
    }

    public static boolean isIAPNoAD() {
        return UserPrefs.getBoolForKey(kIAPNoAD, false);
    }
}
