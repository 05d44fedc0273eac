// Stand-in plumbing of AppLovin MAX's full-screen ads (ad service, not rebuilt), shared by the interstitial and
// rewarded stand-ins: a load fills after a short delay on the main looper (fails when the ad unit id is empty); a
// show without a loaded ad fails, and one with the loaded ad fails when stub.ad.showfail is true, else it drives
// displayed, revenue, (video started), click when stub.ad.click is true, then later (video completed and reward)
// and hidden.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class StubMaxFullScreenAd<L extends MaxAdListener> {
    final String adUnitId;
    private final MaxAdFormat format;
    L listener;
    MaxAdRevenueListener revenueListener;
    MaxAd ad;

    StubMaxFullScreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** The stand-in runs no auction of its own, so bids handed in as local extras are not used. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        StubMaxAd.load(adUnitId, format, null, error -> listener.onAdLoadFailed(adUnitId, error), filled -> {
            ad = filled;
            listener.onAdLoaded(filled);
        });
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        if (shown == null) {
            StubMaxAd.later(() -> listener.onAdDisplayFailed(null, new MaxError(-24, "no ad is ready")));
            return;
        }
        L l = listener;
        if (Boolean.getBoolean("stub.ad.showfail")) {
            StubMaxAd.later(() -> l.onAdDisplayFailed(shown, new MaxError(-1, "the network failed to display the ad")));
            return;
        }
        MaxAdRevenueListener revenue = revenueListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onAdDisplayed(shown);
            StubMaxAd.paid(shown, revenue);
            started(l, shown);
            if (Boolean.getBoolean("stub.ad.click")) l.onAdClicked(shown);
        });
        StubMaxAd.later(() -> {
            completed(l, shown);
            l.onAdHidden(shown);
        });
    }

    /** Called right after the display of a show (a rewarded video starts). */
    void started(L listener, MaxAd ad) {
    }

    /** Called before the hide of a show (a rewarded video completes and rewards). */
    void completed(L listener, MaxAd ad) {
    }
}
