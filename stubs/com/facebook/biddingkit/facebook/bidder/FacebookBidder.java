// Stand-in for Facebook BiddingKit's FacebookBidder (ad service, not rebuilt): a bid request is
// answered after a short delay on the main looper from the stand-ins' price data file (eCPM in
// USD by placement id, file named by the system property stub.ad.prices, default
// stubs/ad-prices.properties): a priced placement bids its price, an empty or unpriced one has
// no bid.
package com.facebook.biddingkit.facebook.bidder;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import java.util.UUID;

import stub.AdPrices;

public class FacebookBidder implements BidderWithNotifier {
    private final String placementId;

    private FacebookBidder(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void retrieveBidWithNotificationCompleted(BidResponseCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            double ecpm = TextUtils.isEmpty(placementId) ? 0 : AdPrices.of(placementId);
            if (ecpm <= 0) {
                callback.handleBidResponseFailure("no bid for placement '" + placementId + "'");
                return;
            }
            String payload = UUID.randomUUID().toString();
            callback.handleBidResponse(new BidWithNotification() {
                @Override
                public double getPrice() {
                    return ecpm * 100;
                }

                @Override
                public String getBidderName() {
                    return "FACEBOOK_BIDDER";
                }

                @Override
                public String getPlacementId() {
                    return placementId;
                }

                @Override
                public String getPayload() {
                    return payload;
                }

                @Override
                public String getCurrency() {
                    return "USD";
                }

                /** The stand-in keeps no auction record. */
                @Override
                public void notifyWin() {
                }

                @Override
                public void notifyLoss() {
                }
            });
        }, 300);
    }

    public static class Builder {
        private final String placementId;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidderToken) {
            this.placementId = placementId;
        }

        /** The stand-in bids no test prices. */
        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public BidderWithNotifier buildWithNotifier() {
            return new FacebookBidder(placementId);
        }
    }
}
