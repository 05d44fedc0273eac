// Stand-in for AppLovin's Google Ad Manager mediation adapter (ad service, not rebuilt): only the
// private fields that the project reads by reflection. The MAX stand-in makes one for each Google
// Ad Manager fill, holding the Google ad of the fill's format.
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

    public GoogleAdManagerMediationAdapter(Object ad) {
        if (ad instanceof AdManagerAdView) adView = (AdManagerAdView) ad;
        if (ad instanceof AdManagerInterstitialAd) interstitialAd = (AdManagerInterstitialAd) ad;
        if (ad instanceof RewardedAd) rewardedAd = (RewardedAd) ad;
    }
}
