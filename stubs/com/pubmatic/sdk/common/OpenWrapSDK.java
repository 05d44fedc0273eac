// Stand-in for PubMatic OpenWrap's OpenWrapSDK (ad service, not rebuilt): the stand-in bids
// nothing, so the app info and privacy flags are accepted and unused.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public class OpenWrapSDK {
    public static void setApplicationInfo(POBApplicationInfo info) {
    }

    public static void setSSLEnabled(boolean enabled) {
    }

    public static void setUseInternalBrowser(boolean enabled) {
    }

    public static void setCCPA(String ccpa) {
    }

    public static void setCoppa(boolean coppa) {
    }

    public static void setGDPREnabled(boolean enabled) {
    }
}
