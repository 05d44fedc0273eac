/*
 * Checks that each DGGoogleAdMaxAdapter getter returns null when given a newly built Google or
 * Google Ad Manager MAX adapter that has loaded nothing.
 */
package com.melteno.strategy_max.utils;

import static org.junit.Assert.assertNull;

import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter;
import com.applovin.mediation.adapters.GoogleMediationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DGGoogleAdMaxAdapterTest {
    // The paid listeners of a MAX fill from Google: an adapter that holds no ad of the asked format gives none
    @Test
    public void adOfAFormatTheAdapterDoesNotHoldIsNull() {
        // Built with a null argument and never asked to load, so it holds no ad of any format;
        // every getter must return null for it rather than throw.
        GoogleMediationAdapter google = new GoogleMediationAdapter(null);
        assertNull(DGGoogleAdMaxAdapter.INSTANCE.getNativeAd(google));
        assertNull(DGGoogleAdMaxAdapter.INSTANCE.getRewardedAd(google));
        assertNull(DGGoogleAdMaxAdapter.INSTANCE.getAdView(google));
        assertNull(DGGoogleAdMaxAdapter.INSTANCE.getInterstitialAd(google));
        // The Ad Manager adapter has its own banner and interstitial getters, checked here
        // alongside the shared native and rewarded ones.
        GoogleAdManagerMediationAdapter adManager = new GoogleAdManagerMediationAdapter(null);
        assertNull(DGGoogleAdMaxAdapter.INSTANCE.getNativeAd(adManager));
        assertNull(DGGoogleAdMaxAdapter.INSTANCE.getRewardedAd(adManager));
        assertNull(DGGoogleAdMaxAdapter.INSTANCE.getAdManagerAdView(adManager));
        assertNull(DGGoogleAdMaxAdapter.INSTANCE.getAdManagerInterstitialAd(adManager));
    }
}
