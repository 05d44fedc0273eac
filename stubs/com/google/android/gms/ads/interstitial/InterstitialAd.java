// Stand-in for Google Mobile Ads' InterstitialAd (ad service, not rebuilt): load and show as
// described in internal/FullScreenAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.internal.FullScreenAd;

public abstract class InterstitialAd extends FullScreenAd {
    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        later(() -> {
            if (TextUtils.isEmpty(adUnitId)) callback.onAdFailedToLoad(new LoadAdError(1, "ad unit id is empty"));
            else callback.onAdLoaded(new InterstitialAd(adUnitId) {
            });
        });
    }

    public void show(Activity activity) {
        present(null);
    }
}
