// Stand-in for Google Mobile Ads' InterstitialAd (ad service, not rebuilt): load and show as
// described in internal/FullScreenAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;

public abstract class InterstitialAd extends FullScreenAd {
    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        fill(adUnitId, callback::onAdFailedToLoad, () -> callback.onAdLoaded(new InterstitialAd(adUnitId) {
        }));
    }

    public void show(Activity activity) {
        present(null);
    }
}
