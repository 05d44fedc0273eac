// Stand-in plumbing of the Facebook Audience Network stand-ins (ad service, not rebuilt), shared by the
// interstitial and rewarded video ads: a load fills after a short delay on the main looper (fails when the
// placement id is empty); a show of a loaded ad reports the impression, and a click when the system property
// stub.ad.click is true, then the end of the ad a short delay later.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

abstract class StubAds<L extends AdListener> implements Ad {
    private final String placementId;
    L listener;
    private boolean loaded;

    StubAds(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    void load(L listener) {
        this.listener = listener;
        later(() -> {
            if (TextUtils.isEmpty(placementId)) {
                this.listener.onError(this, new AdError(1001, "placement id is empty"));
                return;
            }
            loaded = true;
            this.listener.onAdLoaded(this);
        });
    }

    /** Shows a loaded ad once: displayed (null for none), impression, click when asked, and later the end. */
    boolean present(Runnable displayed, Runnable end) {
        if (!loaded) return false;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (displayed != null) displayed.run();
            listener.onLoggingImpression(this);
            if (Boolean.getBoolean("stub.ad.click")) listener.onAdClicked(this);
        });
        later(end);
        return true;
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, 300);
    }
}
