// Stand-in for AppLovin's Google (AdMob) mediation adapter (ad service, not rebuilt): only the
// private fields that the project reads by reflection. The MAX stand-in makes one for each AdMob
// fill, holding the Google ad of the fill's format.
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

    public GoogleMediationAdapter(Object ad) {
        if (ad instanceof AdView) adView = (AdView) ad;
        if (ad instanceof InterstitialAd) interstitialAd = (InterstitialAd) ad;
        if (ad instanceof RewardedAd) rewardedAd = (RewardedAd) ad;
    }
}
