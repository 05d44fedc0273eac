// Stand-in for AppLovin MAX's MaxRewardedAd (ad service, not rebuilt): one instance per ad unit id; load and show
// as described in StubMaxFullScreenAd, with video started, video completed and an empty reward.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends StubMaxFullScreenAd<MaxRewardedAdListener> {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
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

    @Override
    void started(MaxRewardedAdListener listener, MaxAd ad) {
        listener.onRewardedVideoStarted(ad);
    }

    @Override
    void completed(MaxRewardedAdListener listener, MaxAd ad) {
        listener.onRewardedVideoCompleted(ad);
        // The stand-in's ad units have no reward configured: the reward is empty.
        listener.onUserRewarded(ad, new MaxReward("", 0));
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
