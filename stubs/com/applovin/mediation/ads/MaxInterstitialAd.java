// Stand-in for AppLovin MAX's MaxInterstitialAd (ad service, not rebuilt): a load fills after a
// short delay on the main looper (fails when the ad unit id is empty); show drives displayed,
// revenue, click when asked, and hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** The stand-in runs no auction of its own, so bids handed in as local extras are not used. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        StubMaxAd.later(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5603, "ad unit id is empty"));
                return;
            }
            ad = new StubMaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
            listener.onAdLoaded(ad);
        });
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        if (shown == null) {
            StubMaxAd.later(() -> listener.onAdDisplayFailed(null, new MaxError(-24, "no ad is ready")));
            return;
        }
        StubMaxAd.show(shown, listener, revenueListener, null, null);
    }
}
