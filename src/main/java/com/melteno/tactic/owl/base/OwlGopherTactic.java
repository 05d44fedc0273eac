/*
 * Bridges the host's ad calls to three formats once the MAX SDK has started: rewarded video goes
 * to a DGAdRewardedVideoPlacement, interstitial and banner to BaseStrategy objects built by
 * MaxHelper from config parts. init records the activity, reads the config and starts MAX; only
 * MAX's completion callback runs start, which builds those objects, so before it countAd by grade
 * and platform gives zero and showAd reports hidden. mDisabled is the shared state: disableAd
 * writes it at any time, start replays it, and counting, showing and resuming consult it.
 * Placement events arrive through DGAdPlacementListener and go to whichever host listeners
 * DGAdHandler holds at that moment.
 */
package com.melteno.tactic.owl.base;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.listener.DGAdRevenueListener;
import com.melteno.googlead.common.model.BaseStrategy;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.strategy_max.MaxHelper;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.common.DGAdRemoteConfig;
import com.melteno.tactic.owl.base.internal.DGAdCacheDataBase;
import com.melteno.tactic.owl.base.listener.DGAdPlacementListener;
import com.melteno.tactic.owl.base.placement.DGAdPlacement;
import com.melteno.tactic.owl.base.placement.DGAdRewardedVideoPlacement;
import com.melteno.tactic.owl.base.util.DGAdMaxConfig;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Owl tactic: rewarded video through the owl placement (network adapters and a MAX ad in one
 * cache), interstitial and banner through the MAX strategies. Settings are read through
 * DGAdRemoteConfig (see DGAdMaxConfig and DGAdPlacementData); the rewarded MAX placement name is
 * "owl_<typeName>_max_placement". Calls before MAX has started answer nothing cached.
 */
public class OwlGopherTactic extends DGAdManager implements DGAdPlacementListener {
    /**
     * Held weakly so the tactic does not keep a finished activity alive; each init replaces it.
     */
    private static WeakReference<Activity> sActivity;

    /**
     * Types the host has disabled; entries are only ever added, so a disable lasts for the life of
     * this instance.
     */
    private final Set<DGAdType> mDisabled = EnumSet.noneOf(DGAdType.class);
    /**
     * Created in start from the MAX callback, so null until MAX is ready.
     */
    private DGAdRewardedVideoPlacement mRewardedVideo;
    /**
     * Interstitial and banner also stay null when the config has no placement part for them.
     */
    private BaseStrategy<?> mInterstitial;
    private BaseStrategy<?> mBanner;

    // The activity the tactic was started with, for the ads that need one
    @Nullable
    public static Activity getActivity() {
        return sActivity == null ? null : sActivity.get();
    }

    @Override
    public void init(@NonNull Activity activity) {
        sActivity = new WeakReference<>(activity);
        JSONObject config = DGAdMaxConfig.get();
        String amazonAppId = DGAdMaxConfig.part(DGAdMaxConfig.part(config, "platform"), "amazon").optString("app_id");
        // Auto retry is turned off unless the config sets disable_auto_retry to false.
        boolean disableAutoRetry = DGAdMaxConfig.part(DGAdMaxConfig.part(config, "strategy"), "max")
                .optBoolean("disable_auto_retry", true);
        // The host hears onSdkInitStart before MaxHelper.init is called.
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        if (listener != null) {
            listener.onSdkInitStart("Max");
        }
        // start runs only in this callback, so every ad object waits for MAX; it uses the config
        // object read above.
        MaxHelper.INSTANCE.init(activity, DataTransferStation.getSettings(), amazonAppId, disableAutoRetry, () -> {
            start(activity, config);
            // Looked up again rather than reusing listener, so a listener set while MAX was
            // starting is the one told.
            DGAdManagerListener initListener = DGAdHandler.INSTANCE.getAdManagerListener();
            if (initListener != null) {
                initListener.onSdkInitComplete("Max");
            }
        });
    }

    private void start(Activity activity, JSONObject config) {
        JSONObject options = DGAdMaxConfig.part(config, "options");
        JSONObject platform = DGAdMaxConfig.part(config, "platform");
        JSONObject strategy = DGAdMaxConfig.part(config, "strategy");
        // RewardedVideo's typeName, so the placement id is "rewarded_video" and the remote key
        // "owl_rewarded_video_max_placement".
        String placementId = DGAdType.RewardedVideo.getTypeName();
        mRewardedVideo = new DGAdRewardedVideoPlacement(placementId, DGAdMaxConfig.rewardedConfig().getUnitId(),
                DGAdRemoteConfig.getInstance().getStringForKey("owl_" + placementId + "_max_placement", ""), this);
        // A null placement part leaves the strategy null, and every call for that format then acts
        // as if nothing were cached.
        JSONObject interstitial = DGAdMaxConfig.placement(config, DGAdType.Interstitial);
        if (interstitial != null) {
            mInterstitial = MaxHelper.INSTANCE.createInterstitial(activity, options, platform, interstitial, strategy,
                    new AtomicInteger(0));
        }
        JSONObject banner = DGAdMaxConfig.placement(config, DGAdType.Banner);
        if (banner != null) {
            mBanner = MaxHelper.INSTANCE.createBanner(activity, options, platform, banner, strategy);
        }

        // A type disabled before now stays disabled
        for (DGAdType type : EnumSet.copyOf(mDisabled)) {
            disableAd(type);
        }
        // Rewarded starts and interstitial loads only after disables are replayed, so a disabled
        // type never starts; the banner is created here but not loaded.
        if (!mDisabled.contains(DGAdType.RewardedVideo)) {
            mRewardedVideo.start();
        }
        if (mInterstitial != null && !mDisabled.contains(DGAdType.Interstitial)) {
            mInterstitial.load();
        }
        // Applied last so a pause the host asked for before MAX was ready reaches the objects just
        // started.
        if (DataTransferStation.getContextData().isPaused()) {
            pause();
        }
    }

    @Nullable
    private BaseStrategy<?> strategyOf(DGAdType adType) {
        if (adType == DGAdType.Interstitial) {
            return mInterstitial;
        } else if (adType == DGAdType.Banner) {
            return mBanner;
        }
        return null;
    }

    @Override
    public int countAd(DGAdType adType, @Nullable Long adGrade, @Nullable Long adPlatform) {
        // Checked first so a disabled type counts zero even while its objects still hold entries.
        if (mDisabled.contains(adType)) {
            return 0;
        }
        if (adType == DGAdType.RewardedVideo) {
            // Zero until start has built the placement.
            return mRewardedVideo == null ? 0 : mRewardedVideo.countCache(adGrade, adPlatform);
        }
        BaseStrategy<?> strategy = strategyOf(adType);
        // Example: Native has no strategy and counts 0.
        return strategy == null ? 0 : strategy.countAd(adGrade, adPlatform);
    }

    @Override
    public int countAd(DGAdType adType, DGAdMedian dgAdMedian) {
        // Rewarded counts come from the shared DGAdCacheDataBase by mediation. Interstitial and
        // banner are counted only for DGAdMedian.Max, with no grade or platform filter; any other
        // mediation gets 0.
        if (adType == DGAdType.RewardedVideo) {
            return DGAdCacheDataBase.getInstance().count(adType, dgAdMedian);
        }
        BaseStrategy<?> strategy = strategyOf(adType);
        return strategy == null || dgAdMedian != DGAdMedian.Max ? 0 : strategy.countAd(null, null);
    }

    @Override
    public boolean isAdReady(DGAdType adType, @Nullable Long adGrade, @Nullable Long adPlatform) {
        // Disabled types and rewarded video are answered by countAd, so a disabled type is never
        // ready and rewarded readiness means at least one matching cached ad.
        if (mDisabled.contains(adType) || adType == DGAdType.RewardedVideo) {
            return countAd(adType, adGrade, adPlatform) > 0;
        }
        BaseStrategy<?> strategy = strategyOf(adType);
        return strategy != null && strategy.isAdReady(adGrade, adPlatform);
    }

    /**
     * A show that finds nothing to show, or a disabled type, reports hidden with the requested
     * type, so the game's flow goes on.
     */
    @Override
    public void showAd(@NonNull String token, DGAdType adType, @Nullable Long adPlatform) {
        boolean shown = false;
        if (mDisabled.contains(adType)) {
            DGAdLog.e("showAd: %s is disabled", adType);
        } else if (adType == DGAdType.RewardedVideo) {
            // Grade is not filtered here; only the platform mask limits which cached rewarded ads
            // count.
            if (countAd(adType, null, adPlatform) > 0) {
                mRewardedVideo.setToken(token);
                if (adPlatform == null) {
                    mRewardedVideo.show();
                } else {
                    // The platform mask is handed on so the placement shows from the same filtered
                    // set that was counted.
                    mRewardedVideo.showWithPlatforms(adPlatform);
                }
                shown = true;
            }
        } else {
            BaseStrategy<?> strategy = strategyOf(adType);
            // A missing strategy, as for Native, gives false and so the hidden report below.
            shown = strategy != null && strategy.showAd(token, adPlatform);
        }
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        // Example: showAd for Interstitial before MAX has started finds no strategy, so the host
        // gets onAdHidden with type Interstitial, platform Unknown and the caller's token.
        if (!shown && listener != null) {
            DGAdInfo info = new DGAdInfo();
            info.setAdType(adType);
            info.setPlatform(DGAdPlatform.Unknown);
            info.setToken(token);
            listener.onAdHidden(info);
        }
    }

    @Override
    public void hideBanner() {
        if (mBanner != null) {
            mBanner.hideBanner();
        }
    }

    @Override
    public void setBannerPosition(boolean isTop) {
        if (mBanner != null) {
            mBanner.setBannerPosition(isTop);
        }
    }

    @Override
    public void disableAd(DGAdType adType) {
        // Recorded before anything else so a disable that arrives before start is replayed there.
        mDisabled.add(adType);
        if (adType == DGAdType.RewardedVideo) {
            if (mRewardedVideo != null) {
                mRewardedVideo.stop();
            }
        } else if (strategyOf(adType) != null) {
            // In BaseStrategy this stops the load timer and clears both caches.
            strategyOf(adType).disableAd();
        }
    }

    @Override
    public void pause() {
        // Pauses every existing object, disabled or not; resume is the side that skips disabled
        // types.
        if (mRewardedVideo != null) {
            mRewardedVideo.pause();
        }
        for (DGAdType type : new DGAdType[]{DGAdType.Interstitial, DGAdType.Banner}) {
            if (strategyOf(type) != null) {
                strategyOf(type).pause();
            }
        }
    }

    // Disabled types stay stopped
    @Override
    public void resume() {
        // Before start every object is null, so nothing resumes; start itself pauses again if the
        // host state is paused.
        if (mRewardedVideo != null && !mDisabled.contains(DGAdType.RewardedVideo)) {
            mRewardedVideo.resume();
        }
        for (DGAdType type : new DGAdType[]{DGAdType.Interstitial, DGAdType.Banner}) {
            if (strategyOf(type) != null && !mDisabled.contains(type)) {
                strategyOf(type).resume();
            }
        }
    }

    @Override
    public void onPlacementLoaded(DGAdPlacement placement, DGAdInfo info) {
        // Each callback reads DGAdHandler's listener at call time and drops the event when none is
        // set.
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        if (listener != null) {
            listener.onAdLoaded(info);
        }
    }

    @Override
    public void onPlacementLoadFailed(DGAdPlacement placement, DGAdInfo info) {
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        if (listener != null) {
            // The host gets the placement id and a fixed message; the DGAdInfo from the placement
            // is not passed on.
            listener.onAdLoadFailed(placement.getPlacementId(), "load failed");
        }
    }

    @Override
    public void onPlacementDisplayed(DGAdPlacement placement, DGAdInfo info) {
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        if (listener != null) {
            listener.onAdDisplayed(info);
        }
    }

    @Override
    public void onPlacementDisplayFailed(DGAdPlacement placement, DGAdInfo info) {
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        if (listener != null) {
            listener.onAdDisplayFailed(info);
        }
    }

    @Override
    public void onPlacementClicked(DGAdPlacement placement, DGAdInfo info) {
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        if (listener != null) {
            listener.onAdClicked(info);
        }
    }

    @Override
    public void onPlacementHidden(DGAdPlacement placement, DGAdInfo info) {
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        if (listener != null) {
            listener.onAdHidden(info);
        }
    }

    @Override
    public void onPlacementRevenuePaid(DGAdPlacement placement, DGAdInfo info) {
        // Revenue goes to the separate revenue listener, not the manager listener.
        DGAdRevenueListener listener = DGAdHandler.INSTANCE.getAdRevenueListener();
        if (listener != null) {
            listener.onAdRevenuePaid(info);
        }
    }

    @Override
    public void onRewardedVideoStarted(DGAdPlacement placement, DGAdInfo info) {
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        if (listener != null) {
            listener.onRewardedVideoStarted(info);
        }
    }

    /**
     * Network adapters have no reward callback: their completed video is the reward. MAX reports
     * its reward itself.
     */
    @Override
    public void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo info) {
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        if (listener != null) {
            listener.onRewardedVideoCompleted(info);
            // Example: a completed video from a non-MAX adapter sends onRewardedVideoCompleted and
            // then onUserRewarded with an empty label and amount 0; a MAX video sends only the
            // completion.
            if (info.getAdMedian() != DGAdMedian.Max) {
                listener.onUserRewarded(info, new DGAdReward("", 0));
            }
        }
    }

    @Override
    public void onUserRewarded(DGAdPlacement placement, DGAdInfo info, DGAdReward reward) {
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        if (listener != null) {
            listener.onUserRewarded(info, reward);
        }
    }
}
