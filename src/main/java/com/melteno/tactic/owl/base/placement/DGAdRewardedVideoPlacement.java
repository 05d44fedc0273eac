/*
 * Runs a rewarded-video placement that draws ads from two sources: per-platform adapters kept in
 * the placement's cache, and an optional mediated MAX ad. show and showWithPlatforms pop a cached
 * adapter, record it as current and start playback. The adapter callbacks report load, failure and
 * expiry to the cache manager and pass playback events on to the placement listener. Close and
 * error callbacks clear the current adapter again. The MAX callbacks build a fresh DGAdInfo for
 * each event, using the revenueValue and revenueCurrency fields that an AdMob paid-event listener
 * can update after load.
 */
package com.melteno.tactic.owl.base.placement;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.adapter.DGAdRewardedVideoAdapter;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.internal.DGAdCacheDataBase;
import com.melteno.tactic.owl.base.listener.DGAdPlacementListener;
import com.melteno.tactic.owl.base.max.DGAdMaxAd;
import com.melteno.tactic.owl.base.max.DGAdMaxAdAdapter;
import com.melteno.tactic.owl.base.max.DGAdMaxRewardedVideo;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdInfoBuilder;
import com.melteno.tactic.owl.base.util.DGGoogleAdMAXAdapter;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.Map;

/**
 * Listens as both the callback target of its own DGAdRewardedVideoAdapter instances and of the MAX
 * rewarded ad. It also receives AdMob paid events for MAX loads served by AdMob.
 */
public class DGAdRewardedVideoPlacement extends DGAdPlacement implements
        DGAdRewardedVideoAdapter.Listener, DGAdMaxRewardedVideo.Listener, OnPaidEventListener {
    private boolean mClicked = false;


    /**
     * Creates the MAX ad only when maxAdUnitId is non-empty, so a placement built without one
     * relies on the cached platform adapters alone. The subscription discount is read from this
     * placement's own option data and handed to the MAX ad.
     */
    public DGAdRewardedVideoPlacement(String placementId, String maxAdUnitId, String maxPlacementName, DGAdPlacementListener listener) {
        super(placementId, listener);
        if (!TextUtils.isEmpty(maxAdUnitId)) {
            double subsDiscount = getPlacementData().getOption().getSubsDiscount();
            this.maxAd = new DGAdMaxRewardedVideo(maxAdUnitId, maxPlacementName, subsDiscount, this);
        }
    }

    /**
     * A null or invalidated adapter is reported through DGAdHandler and never shown. The current
     * adapter is recorded before showAd, so a close or error callback that resets it to null is
     * not overwritten afterwards, even if it fires during showAd.
     */
    private void showAdapter(DGAdAdapter adapter) {
        if (adapter == null || adapter.isInvalidated()) {
            if (adapter == null) {
                DGAdHandler.INSTANCE.onException("DGAdRewardedVideoPlacement showAdapter:null");
            } else {
                DGAdHandler.INSTANCE.onException("DGAdRewardedVideoPlacement showAdapter:" + adapter.getPlatform());
            }
            return;
        }
        DGAdLog.d("DGAdRewardedVideoPlacement showAdapter:%s", adapter.getPlatformId());
        // Resets the per-show click flag so a click from an earlier show does not carry over.
        mClicked = false;
        setCurrentAdapter(adapter);
        adapter.showAd();
    }

    /**
     * Unlike showWithPlatforms, this passes an empty cache straight to showAdapter, so a missing
     * ad is reported as an exception rather than only logged.
     */
    @Override
    public void show() {
        super.show();
        DGAdAdapter adapter = popCache();
        showAdapter(adapter);
    }

    /**
     * The platforms value is handed to popCache unchanged, and only an adapter it returns is
     * shown.
     */
    @Override
    public void showWithPlatforms(long platforms) {
        super.showWithPlatforms(platforms);
        DGAdAdapter adapter = popCache(platforms);
        if (adapter != null) {
            showAdapter(adapter);
        } else {
            DGAdLog.e("showADByPlatforms no cache!");
        }
    }

    /**
     * An adapter that exists but is invalidated is reported as a load failure with
     * ADAPTER_NOT_FOUND, which notifies the cache manager, and the caller gets null as if no
     * adapter existed.
     */
    @Override
    public DGAdAdapter adapterForPlatform(String platfromId) {
        DGAdAdapter adapter = super.adapterForPlatform(platfromId);
        if (adapter != null && adapter.isInvalidated()) {
            onRewardedVideoLoadFailure((DGAdRewardedVideoAdapter) adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        // Each new adapter gets this placement's ad type and platform settings, and uses this
        // placement as its listener, which routes all of its callbacks through the methods below.
        Map<String, Object> platformInfo = getPlatformInfo(platformId);
        return new DGAdRewardedVideoAdapter(platformId, platformInfo, getAdtype(), this);
    }

    @Override
    public void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoLoadSuccess:%s", adapter.getPlatformId());
        // The cache manager is told first, so the ad is already cached when the listener hears of
        // the load.
        getCacheMgr().onAdLoaded(adapter);
        if (mListener != null) {
            mListener.onPlacementLoaded(this, adapter.getAdInfo());
        }

    }

    @Override
    public void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode) {
        DGAdLog.v("onRewardedVideoLoadFailure:%s error:%s", adapter.getPlatformId(), errorCode);
        getCacheMgr().onAdFailedToLoad(adapter, errorCode);
    }

    @Override
    public void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoStarted:%s", adapter.getPlatformId());
        // The placement's current token is stamped onto the ad info before the listener sees it.
        // The displayed event is sent before the started event.
        adapter.getAdInfo().setToken(getToken());
        if (mListener != null) {
            mListener.onPlacementDisplayed(this, adapter.getAdInfo());
            mListener.onRewardedVideoStarted(this, adapter.getAdInfo());
        }
    }


    @Override
    public void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode) {
        DGAdLog.v("onRewardedVideoPlaybackError:%s error:%s", adapter.getPlatformId(), errorCode);
        // For subscription adapters, a playback error refreshes the shared interstitial and
        // rewarded-video caches. The same refresh happens on close.
        if (adapter.isSubs()) {
            DGAdCacheDataBase.getInstance().refresh(DGAdType.Interstitial);
            DGAdCacheDataBase.getInstance().refresh(DGAdType.RewardedVideo);
        }
        if (mListener != null) {
            mListener.onPlacementDisplayFailed(this, adapter.getAdInfo());
        }
        // Clears the current adapter so the placement no longer treats this failed show as active.
        setCurrentAdapter(null);
    }

    @Override
    public void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoClicked:%s", adapter.getPlatformId());
        mClicked = true;
        if (mListener != null) {
            mListener.onPlacementClicked(this, adapter.getAdInfo());
        }
    }

    @Override
    public void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoClosed:%s", adapter.getPlatformId());
        if (adapter.isSubs()) {
            DGAdCacheDataBase.getInstance().refresh(DGAdType.Interstitial);
            DGAdCacheDataBase.getInstance().refresh(DGAdType.RewardedVideo);
        }
        if (mListener != null) {
            mListener.onPlacementHidden(this, adapter.getAdInfo());
        }
        setCurrentAdapter(null);
    }

    @Override
    public void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoCompleted:%s", adapter.getPlatformId());
        if (mListener != null) {
            mListener.onRewardedVideoPlayCompleted(this, adapter.getAdInfo());
        }
    }

    @Override
    public void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoExpired:%s", adapter.getPlatformId());
        // Expiry goes to the cache manager, which decides what to do with the stale adapter. The
        // listener is not told.
        getCacheMgr().onCacheExpired(adapter);
    }

    @Override
    public void onRevenuePaid(DGAdRewardedVideoAdapter adapter) {
        adapter.getAdInfo().setToken(getToken());
        if (mListener != null) {
            mListener.onPlacementRevenuePaid(this, adapter.getAdInfo());
        }
    }

    /**
     * Revenue values shared by all MAX callbacks. They are reset on each MAX load and overwritten
     * only by onPaidEvent. For non-AdMob networks they stay at 0 and "USD".
     */
    private double revenueValue = 0;
    private String revenueCurrency = "USD";

    @Override
    public void onAdLoaded(DGAdMaxAd sender) {
        DGAdMaxAdAdapter adapter = sender.getAdapter();
        // The MAX adapter goes into the shared cache database, not this placement's cache manager.
        DGAdCacheDataBase.getInstance().pushCache(adapter);
        MaxAd maxAd = sender.getMaxAd();

        // Reset so revenue from a previous MAX ad does not leak into this one. As a result, the
        // loaded event below always carries 0 and "USD", because any paid event can only arrive
        // after the listener is attached.
        revenueValue = 0;
        revenueCurrency = "USD";

        // The network name is matched case-insensitively by substring, so any name containing
        // "admob" in any casing takes this branch.
        if (maxAd.getNetworkName().toLowerCase().contains("admob")) {
            DGAdLog.d("DGAdRewardedVideoPlacement admob激励价格:%s", sender.getAdapter().getFloorEcpm());
            // Listen for AdMob paid events to capture the actual revenue
            RewardedAd rewardedAd = DGGoogleAdMAXAdapter.getRewardedAd(DGGoogleAdMAXAdapter.getAdmobMAXAdapter(maxAd));
            // No listener is attached if the underlying RewardedAd can't be obtained. In that case
            // revenue stays at its reset values.
            if (rewardedAd != null) {
                rewardedAd.setOnPaidEventListener(this);
            }
        }

        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(sender.getMaxAd(), getToken(), sender.getAdapter().getTransactionId(), revenueValue, revenueCurrency);
            mListener.onPlacementLoaded(this, adInfo);
        }
    }


    @Override
    public void onAdDisplayed(DGAdMaxAd sender) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(sender.getMaxAd(), getToken(), sender.getAdapter().getTransactionId(), revenueValue, revenueCurrency);
            mListener.onPlacementDisplayed(this, adInfo);
        }
    }

    @Override
    public void onAdHidden(DGAdMaxAd sender) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(sender.getMaxAd(), getToken(), sender.getAdapter().getTransactionId(), revenueValue, revenueCurrency);
            mListener.onPlacementHidden(this, adInfo);
        }
        setCurrentAdapter(null);
    }

    @Override
    public void onAdClicked(DGAdMaxAd sender) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(sender.getMaxAd(), getToken(), sender.getAdapter().getTransactionId(), revenueValue, revenueCurrency);
            mListener.onPlacementClicked(this, adInfo);
        }
    }

    /**
     * No MAX ad exists on a load failure, so the listener receives null ad info.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        if (mListener != null) {
            mListener.onPlacementLoadFailed(this, null);
        }
    }

    @Override
    public void onAdDisplayFailed(DGAdMaxAd sender, MaxError error) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(sender.getMaxAd(), getToken(), sender.getAdapter().getTransactionId(), revenueValue, revenueCurrency);
            mListener.onPlacementDisplayFailed(this, adInfo);
        }
        setCurrentAdapter(null);
    }


    /**
     * Reports whatever revenue the fields hold at this moment. That is the AdMob paid value only
     * if onPaidEvent has already run for this ad.
     */
    @Override
    public void onRevenuePaid(DGAdMaxAd sender) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(sender.getMaxAd(), getToken(), sender.getAdapter().getTransactionId(), revenueValue, revenueCurrency);
            mListener.onPlacementRevenuePaid(this, adInfo);
        }
    }

    @Override
    public void onRewardedVideoStarted(DGAdMaxAd sender) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(sender.getMaxAd(), getToken(), sender.getAdapter().getTransactionId(), revenueValue, revenueCurrency);
            mListener.onRewardedVideoStarted(this, adInfo);
        }
    }

    @Override
    public void onRewardedVideoCompleted(DGAdMaxAd sender) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(sender.getMaxAd(), getToken(), sender.getAdapter().getTransactionId(), revenueValue, revenueCurrency);
            mListener.onRewardedVideoPlayCompleted(this, adInfo);
        }
    }

    @Override
    public void onUserRewarded(DGAdMaxAd sender, MaxReward reward) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(sender.getMaxAd(), getToken(), sender.getAdapter().getTransactionId(), revenueValue, revenueCurrency);
            // Copies the MAX reward's label and amount into the SDK's own reward type before
            // passing it on.
            DGAdReward adReward = new DGAdReward(reward.getLabel(), reward.getAmount());
            mListener.onUserRewarded(this, adInfo, adReward);
        }
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // Converts micros by dividing by 1000 in floating point. For example, 2,500 micros becomes
        // 2.5. Later MAX callbacks build their ad info with this value and currency.
        revenueValue = adValue.getValueMicros() / 1000d;
        revenueCurrency = adValue.getCurrencyCode();
        DGAdLog.d("DGAdRewardedVideoPlacement admob真实激励价格:%s", revenueValue);
    }
}
