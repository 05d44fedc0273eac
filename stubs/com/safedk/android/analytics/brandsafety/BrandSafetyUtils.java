// Stand-in for SafeDK's BrandSafetyUtils (ad-safety instrumentation, not rebuilt): the stand-in
// watches no ads, so started intents are not checked for ad clicks.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
