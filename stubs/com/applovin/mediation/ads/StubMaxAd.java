// Stand-in for the ad that AppLovin MAX loads (ad service, not rebuilt), with what the MAX
// stand-ins share: its revenue comes from the stand-ins' price data file (eCPM in USD by ad unit
// id, file named by the system property stub.ad.prices, default stubs/ad-prices.properties; 0
// where absent), and a load answers after a short delay on the main looper. The network that
// fills is named by the system property stub.max.network (default AppLovin); a network other than
// AppLovin fills from its placement "<network>-<ad unit id>". An AdMob or Google Ad Manager fill
// mediates a Google ad stand-in of the format for that placement (priced from the same file), held
// in a Google adapter where MAX keeps it, and reports that ad's paid event when MAX shows it.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.impl.mediation.a.a;
import com.applovin.impl.mediation.g;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.UUID;
import java.util.function.Consumer;

import stub.AdPrices;

final class StubMaxAd extends a implements MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String network;
    private final double ecpm;
    private final String creativeId = UUID.randomUUID().toString();
    /** The Google ad that an AdMob or Google Ad Manager fill mediates, else null. */
    private final Object googleAd;

    private StubMaxAd(String adUnitId, MaxAdFormat format, String network, Object adapter, Object googleAd) {
        super(new g(adapter));
        this.adUnitId = adUnitId;
        this.format = format;
        this.network = network;
        this.ecpm = AdPrices.of(adUnitId);
        this.googleAd = googleAd;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return network;
    }

    @Override
    public String getNetworkPlacement() {
        return network.equals("AppLovin") ? adUnitId : network + "-" + adUnitId;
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

    /**
     * After a short delay, fails when the ad unit id is empty, else fills with a new ad of the format (a mediated
     * banner's view takes the context).
     */
    static void load(String adUnitId, MaxAdFormat format, Context context, Consumer<MaxError> failed,
                     Consumer<MaxAd> filled) {
        later(() -> {
            if (TextUtils.isEmpty(adUnitId)) failed.accept(new MaxError(-5603, "ad unit id is empty"));
            else filled.accept(fill(adUnitId, format, context));
        });
    }

    private static StubMaxAd fill(String adUnitId, MaxAdFormat format, Context context) {
        String network = System.getProperty("stub.max.network", "AppLovin");
        String name = network.toLowerCase();
        boolean admob = name.contains("admob");
        if (!admob && !name.contains("ad manager")) return new StubMaxAd(adUnitId, format, network, null, null);
        String placement = network + "-" + adUnitId;
        Object googleAd;
        if (format == MaxAdFormat.INTERSTITIAL) {
            googleAd = admob ? new InterstitialAd(placement) { } : new AdManagerInterstitialAd(placement) { };
        } else if (format == MaxAdFormat.REWARDED) {
            googleAd = new RewardedAd(placement) { };
        } else {
            AdView view = admob ? new AdView(context) : new AdManagerAdView(context);
            view.setAdUnitId(placement);
            googleAd = view;
        }
        return new StubMaxAd(adUnitId, format, network, admob ? new GoogleMediationAdapter(googleAd)
                : new GoogleAdManagerMediationAdapter(googleAd), googleAd);
    }

    /** Reports the revenue of a shown ad: the paid event of the Google ad that it mediates, then MAX's revenue. */
    static void paid(MaxAd ad, MaxAdRevenueListener revenueListener) {
        Object googleAd = ((StubMaxAd) ad).googleAd;
        if (googleAd instanceof AdView) ((AdView) googleAd).paid();
        if (googleAd instanceof FullScreenAd) ((FullScreenAd) googleAd).paid();
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }
}
