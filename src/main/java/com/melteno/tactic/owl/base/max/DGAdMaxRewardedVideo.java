/*
 * Wraps a MaxRewardedAd that is created lazily on the first load, for the unit id and the current
 * activity, with this object as its ad and revenue listener. Each successful load replaces mMaxAd
 * and creates a new cache adapter with a random transaction id, zero revenue and USD, then reports
 * it. show needs a ready ad. destroy cancels a pending retry, releases the MAX ad and invalidates
 * the current adapter.
 */
package com.melteno.tactic.owl.base.max;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.melteno.tactic.owl.base.OwlGopherTactic;
import com.melteno.tactic.owl.base.util.DGAdInfoBuilder;

import java.util.UUID;

/**
 * A MAX rewarded ad unit. Every MAX callback is passed on with this object as sender. It loads
 * again after it is hidden or fails to show, and after a failed load with a doubling delay.
 */
public class DGAdMaxRewardedVideo extends DGAdMaxAd implements MaxRewardedAdListener, MaxAdRevenueListener {
    public interface Listener {
        void onAdLoaded(DGAdMaxAd sender);

        void onAdDisplayed(DGAdMaxAd sender);

        void onAdHidden(DGAdMaxAd sender);

        void onAdClicked(DGAdMaxAd sender);

        void onAdLoadFailed(String adUnitId, MaxError error);

        void onAdDisplayFailed(DGAdMaxAd sender, MaxError error);

        void onRevenuePaid(DGAdMaxAd sender);

        void onRewardedVideoStarted(DGAdMaxAd sender);

        void onRewardedVideoCompleted(DGAdMaxAd sender);

        void onUserRewarded(DGAdMaxAd sender, MaxReward reward);
    }

    private final String mAdUnitId;
    private final String mPlacementName;
    private final double mSubsDiscount;
    private final Listener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so that destroy can remove a retry that is already scheduled.
     */
    private final Runnable mLoad = this::load;
    private MaxRewardedAd mRewardedAd;
    /**
     * Number of failed loads in a row, capped at 6; any successful load resets it to 0.
     */
    private int mRetryAttempt = 0;

    public DGAdMaxRewardedVideo(String maxAdUnitId, String maxPlacementName, double subsDiscount, Listener listener) {
        mAdUnitId = maxAdUnitId;
        mPlacementName = maxPlacementName;
        mSubsDiscount = subsDiscount;
        mListener = listener;
    }

    @Override
    public void load() {
        Activity activity = OwlGopherTactic.getActivity();
        if (activity == null) {
            // Without an activity the load is skipped silently and no retry is scheduled, so
            // loading resumes only when load is called again.
            return;
        }
        if (mRewardedAd == null) {
            mRewardedAd = MaxRewardedAd.getInstance(mAdUnitId, activity);
            mRewardedAd.setListener(this);
            mRewardedAd.setRevenueListener(this);
        }
        mRewardedAd.loadAd();
    }

    @Override
    public void show() {
        // If the ad is not ready or has been destroyed, show does nothing and raises no callback.
        if (mRewardedAd != null && mRewardedAd.isReady()) {
            mRewardedAd.showAd(mPlacementName);
        }
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacks(mLoad);
        if (mRewardedAd != null) {
            mRewardedAd.destroy();
            // Nulled so that a later load obtains a fresh instance and registers the listeners
            // again.
            mRewardedAd = null;
        }
        if (mAdapter != null) {
            mAdapter.invalidate();
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        mRetryAttempt = 0;
        mMaxAd = maxAd;
        // Each load gives a new adapter, so an adapter invalidated after an earlier show never
        // stands for the new ad.
        mAdapter = new DGAdMaxAdAdapter(this,
                DGAdInfoBuilder.build(maxAd, "", UUID.randomUUID().toString(), 0, "USD"), mSubsDiscount);
        mListener.onAdLoaded(this);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        mListener.onAdLoadFailed(adUnitId, error);
        // 2, 4, 8 ... 64 seconds
        mRetryAttempt = Math.min(mRetryAttempt + 1, 6);
        // 1L keeps the shift in long arithmetic; with the cap, the seventh and later failures in a
        // row still wait 1 << 6 = 64 s, which is 64000 ms.
        mHandler.postDelayed(mLoad, (1L << mRetryAttempt) * 1000);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        mListener.onAdDisplayed(this);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
        // Invalidated before the listener runs, so the cache drops this ad; the new load then
        // starts at once, without backoff.
        mAdapter.invalidate();
        mListener.onAdDisplayFailed(this, error);
        load();
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Same order as a display failure: the shown ad is invalidated, the listener is told, and
        // a fresh ad is requested at once.
        mAdapter.invalidate();
        mListener.onAdHidden(this);
        load();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        mListener.onAdClicked(this);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        mListener.onRewardedVideoStarted(this);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        mListener.onRewardedVideoCompleted(this);
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward reward) {
        mListener.onUserRewarded(this, reward);
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        // Only the sender is passed on; listeners read the ad through getMaxAd, which holds the
        // last loaded ad.
        mListener.onRevenuePaid(this);
    }
}
