// Stand-in for Google Mobile Ads' AdManagerInterstitialAd (ad service, not rebuilt): an Ad
// Manager interstitial, only a type here.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public abstract class AdManagerInterstitialAd extends InterstitialAd {
    protected AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }
}
