// Stand-in for AppLovin MAX's MaxAdView (ad service, not rebuilt): a banner view (leader on
// tablets); a load fills after a short delay on the main looper (fails when the ad unit id is
// empty), and a filled banner that is on screen reports displayed, revenue and, when asked, a
// click. The stand-in does not refresh.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = AppLovinSdkUtils.isTablet(context) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
    }

    /** The stand-in runs no auction of its own, so bids handed in as local extras are not used. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        StubMaxAd.load(adUnitId, format, getContext(), error -> listener.onAdLoadFailed(adUnitId, error), ad -> {
            listener.onAdLoaded(ad);
            if (isShown()) {
                listener.onAdDisplayed(ad);
                StubMaxAd.paid(ad, revenueListener);
                if (Boolean.getBoolean("stub.ad.click")) listener.onAdClicked(ad);
            }
        });
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
