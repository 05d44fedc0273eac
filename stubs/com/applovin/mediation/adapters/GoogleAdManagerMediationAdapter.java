// Stand-in for AppLovin's Google Ad Manager mediation adapter (ad service, not rebuilt): only the
// private fields that the project reads by reflection. The stand-in mediates no Google demand,
// so nothing creates it.
package com.applovin.mediation.adapters;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class GoogleAdManagerMediationAdapter {
    private AdManagerAdView adView;
    private AdManagerInterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private NativeAd nativeAd;
}
