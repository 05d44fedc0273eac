// Stand-in for Amazon APS's AdRegistration (ad service, not rebuilt): the stand-in has no
// account, MRAID renderer, test bids or logging, so the registration is accepted and unused.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static final AdRegistration instance = new AdRegistration();

    public static AdRegistration getInstance(String appKey, Context context) {
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void enableTesting(boolean enabled) {
    }

    public static void enableLogging(boolean enabled) {
    }
}
