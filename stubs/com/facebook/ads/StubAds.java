// Stand-in plumbing of the Facebook Audience Network stand-ins (ad service, not rebuilt):
// callbacks arrive on the main looper, a short delay after a load or before a dismissal, and
// shows click when the system property stub.ad.click is true.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class StubAds {
    static void now(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, 300);
    }

    static boolean clicks() {
        return Boolean.getBoolean("stub.ad.click");
    }

    static AdError emptyPlacement() {
        return new AdError(1001, "placement id is empty");
    }
}
