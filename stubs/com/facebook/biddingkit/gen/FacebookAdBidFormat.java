// Stand-in for Facebook BiddingKit's FacebookAdBidFormat (ad service, not rebuilt).
package com.facebook.biddingkit.gen;

public enum FacebookAdBidFormat {
    INTERSTITIAL,
    REWARDED_VIDEO
}
