// Stand-in for Amazon APS's DTBAdRequest (ad service, not rebuilt): a bid request is answered
// after a short delay on the main looper from the stand-ins' price data file (eCPM in USD by slot
// id, file named by the system property stub.ad.prices, default stubs/ad-prices.properties): a
// priced slot bids, an empty or unpriced one fails.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import stub.AdPrices;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (DTBAdSize size : sizes) {
                if (!TextUtils.isEmpty(size.slotUUID) && AdPrices.of(size.slotUUID) > 0) {
                    callback.onSuccess(new DTBAdResponse());
                    return;
                }
            }
            callback.onFailure(new AdError());
        }, 300);
    }
}
