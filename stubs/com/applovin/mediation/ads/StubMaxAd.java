// Stand-in for the ad that AppLovin MAX loads (ad service, not rebuilt), with what the MAX
// stand-ins share: its revenue comes from the stand-ins' price data file (eCPM in USD by ad unit
// id, file named by the system property stub.ad.prices, default stubs/ad-prices.properties; 0
// where absent), and a load answers after a short delay on the main looper.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

import java.util.UUID;
import java.util.function.Consumer;

import stub.AdPrices;

final class StubMaxAd implements MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double ecpm;
    private final String creativeId = UUID.randomUUID().toString();

    StubMaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.ecpm = AdPrices.of(adUnitId);
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    /** Every fill of the stand-in is AppLovin's own demand. */
    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public double getRevenue() {
        return ecpm / 1000;
    }

    @Override
    public String getRevenuePrecision() {
        return ecpm > 0 ? "exact" : "undefined";
    }

    static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, 300);
    }

    /** After a short delay, fails when the ad unit id is empty, else fills with a new ad of the format. */
    static void load(String adUnitId, MaxAdFormat format, Consumer<MaxError> failed, Consumer<MaxAd> filled) {
        later(() -> {
            if (TextUtils.isEmpty(adUnitId)) failed.accept(new MaxError(-5603, "ad unit id is empty"));
            else filled.accept(new StubMaxAd(adUnitId, format));
        });
    }
}
