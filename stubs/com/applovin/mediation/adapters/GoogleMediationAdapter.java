// Stand-in for AppLovin's Google (AdMob) mediation adapter (ad service, not rebuilt): only the
// private fields that the project reads by reflection. The stand-in mediates no Google demand,
// so nothing creates it.
package com.applovin.mediation.adapters;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class GoogleMediationAdapter {
    private AdView adView;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private NativeAd nativeAd;
}
