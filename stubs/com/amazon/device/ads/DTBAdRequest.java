// Stand-in for Amazon APS's DTBAdRequest (ad service, not rebuilt): a bid request is answered
// after a short delay on the main looper from the stand-ins' price data file (eCPM in USD by slot
// id, file named by the system property stub.ad.prices, default stubs/ad-prices.properties): a
// priced slot bids, an empty or unpriced one fails.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (DTBAdSize size : sizes) {
                if (!TextUtils.isEmpty(size.slotUUID) && price(size.slotUUID) > 0) {
                    callback.onSuccess(new DTBAdResponse());
                    return;
                }
            }
            callback.onFailure(new AdError());
        }, 300);
    }

    private static double price(String slotUUID) {
        Properties prices = new Properties();
        try (Reader in = new FileReader(System.getProperty("stub.ad.prices", "stubs/ad-prices.properties"))) {
            prices.load(in);
            return Double.parseDouble(prices.getProperty(slotUUID, "0"));
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }
}
