// Stand-in for SafeDK's DetectTouchUtils (ad-safety instrumentation, not rebuilt): the stand-in
// watches no ads, so touches are not recorded.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}
