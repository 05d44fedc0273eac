// Stand-in for AppLovin MAX's MaxRewardedAd (ad service, not rebuilt): one instance per ad unit id;
// a load fills after a short delay on the main looper (fails when the ad unit id is empty); show
// drives displayed, revenue, video started, click when asked, video completed, reward and hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** The stand-in runs no auction of its own, so bids handed in as local extras are not used. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        StubMaxAd.later(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5603, "ad unit id is empty"));
                return;
            }
            ad = new StubMaxAd(adUnitId, MaxAdFormat.REWARDED);
            listener.onAdLoaded(ad);
        });
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        if (shown == null) {
            StubMaxAd.later(() -> listener.onAdDisplayFailed(null, new MaxError(-24, "no ad is ready")));
            return;
        }
        MaxRewardedAdListener l = listener;
        StubMaxAd.show(shown, l, revenueListener, () -> l.onRewardedVideoStarted(shown), () -> {
            l.onRewardedVideoCompleted(shown);
            // The stand-in's ad units have no reward configured: the reward is empty.
            l.onUserRewarded(shown, new MaxReward("", 0));
        });
    }

    /** Shows the ad; the stand-in keeps no per-placement reporting. */
    public void showAd(String placement) {
        showAd();
    }

    public synchronized void destroy() {
        instances.remove(adUnitId);
        listener = null;
        revenueListener = null;
        ad = null;
    }
}
