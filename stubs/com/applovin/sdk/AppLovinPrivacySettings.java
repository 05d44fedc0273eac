// Stand-in for AppLovin's AppLovinPrivacySettings (ad service, not rebuilt): the stand-in serves
// no personalised ads, so the consent flags are accepted and unused.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
    }
}
