// Stand-in for Facebook BiddingKit's BidderWithNotifier (ad service, not rebuilt).
package com.facebook.biddingkit.bidders;

public interface BidderWithNotifier {
    void retrieveBidWithNotificationCompleted(BidResponseCallback callback);
}
