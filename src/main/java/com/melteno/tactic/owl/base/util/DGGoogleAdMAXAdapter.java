/*
 * Two static pass-throughs to DGGoogleAdMaxAdapter that reach the AdMob rewarded ad behind a MAX
 * ad: first the Google mediation adapter from the MaxAd, then the RewardedAd from that adapter.
 */
package com.melteno.tactic.owl.base.util;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.melteno.strategy_max.utils.DGGoogleAdMaxAdapter;

/**
 * Null-tolerant access to the AdMob ad behind a MAX ad, through DGGoogleAdMaxAdapter.
 */
public class DGGoogleAdMAXAdapter {
    public static GoogleMediationAdapter getAdmobMAXAdapter(MaxAd maxAd) {
        // A null MaxAd gives null without calling the extractor.
        return maxAd == null ? null : DGGoogleAdMaxAdapter.INSTANCE.extractMediationAdapter(maxAd);
    }

    public static RewardedAd getRewardedAd(GoogleMediationAdapter adapter) {
        return DGGoogleAdMaxAdapter.INSTANCE.getRewardedAd(adapter);
    }
}
