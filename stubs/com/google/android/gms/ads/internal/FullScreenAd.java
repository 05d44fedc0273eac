// Stand-in plumbing of the Google Mobile Ads stand-ins (ad service, not rebuilt), shared by the
// interstitial and rewarded ads: a load fills after a short delay on the main looper (fails when
// the ad unit id is empty); the price comes from the stand-ins' price data file (eCPM in USD by
// ad unit id, file named by the system property stub.ad.prices, default
// stubs/ad-prices.properties; 0 where absent). A priced unit fills from a waterfall source named
// "ecpm<price>", an unpriced one from bidding. Show drives showed, impression, the paid event,
// a click when stub.ad.click is true, the reward (rewarded only) and dismissed; a second show,
// and every show when stub.ad.showfail is true, fails to show.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.UUID;
import java.util.function.Consumer;

import stub.AdPrices;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final double ecpm;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.ecpm = AdPrices.of(adUnitId);
        String source = ecpm > 0 ? "ecpm" + ecpm : "AdMob Network";
        this.responseInfo = new ResponseInfo(UUID.randomUUID().toString(), new AdapterResponseInfo(source));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, 300);
    }

    /** After a short delay, fails when the ad unit id is empty, else runs filled. */
    protected static void fill(String adUnitId, Consumer<LoadAdError> failed, Runnable filled) {
        later(() -> {
            if (TextUtils.isEmpty(adUnitId)) failed.accept(new LoadAdError(1, "ad unit id is empty"));
            else filled.run();
        });
    }

    /** Reports the value of one impression to the paid-event listener (MAX also calls it when it shows this ad). */
    public void paid() {
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(value(ecpm));
    }

    /** The value of one impression at an eCPM (per thousand impressions): ecpm / 1000 USD, in micros ecpm * 1000. */
    public static AdValue value(double ecpm) {
        return new AdValue(ecpm > 0 ? AdValue.PrecisionType.PRECISE : AdValue.PrecisionType.UNKNOWN, "USD",
                Math.round(ecpm * 1000));
    }

    /** Shows the ad once; reward is null for an interstitial. */
    protected void present(OnUserEarnedRewardListener reward) {
        Handler main = new Handler(Looper.getMainLooper());
        FullScreenContentCallback callback = fullScreenContentCallback != null ? fullScreenContentCallback
                : new FullScreenContentCallback() {
                };
        if (shown) {
            main.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(1, "the ad has already been shown")));
            return;
        }
        shown = true;
        if (Boolean.getBoolean("stub.ad.showfail")) {
            main.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(0, "the ad failed to display")));
            return;
        }
        main.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            paid();
            if (Boolean.getBoolean("stub.ad.click")) callback.onAdClicked();
        });
        later(() -> {
            if (reward != null) reward.onUserEarnedReward(new RewardItem() {
            });
            callback.onAdDismissedFullScreenContent();
        });
    }
}
