// Stand-in for AppLovin MAX's MaxAdRevenueListener (ad service, not rebuilt): revenue of each
// impression.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
