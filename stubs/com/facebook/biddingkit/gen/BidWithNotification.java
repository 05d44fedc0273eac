// Stand-in for Facebook BiddingKit's BidWithNotification (ad service, not rebuilt): a bid, with
// the auction outcome reported back.
package com.facebook.biddingkit.gen;

public interface BidWithNotification {
    /** The bid in US cents per thousand impressions. */
    double getPrice();

    String getBidderName();

    String getPlacementId();

    String getPayload();

    String getCurrency();

    void notifyWin();

    void notifyLoss();
}
