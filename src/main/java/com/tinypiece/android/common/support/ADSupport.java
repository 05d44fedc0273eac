package com.tinypiece.android.common.support;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.listener.DGAdRevenueListener;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.googlead.common.utils.DGAdUtil;
import com.melteno.strategy_max.view.ViewUtils;
import com.unity.melteno.UnitySta;

/**
 * The game's ad calls: placements become tokens of a DGAdType, platform names become a
 * DGAdPlatform mask, and the chosen tactic is reached through DGAdMediationManager. The
 * cross-promotion calls go to MeltenoGameShow.
 */
public class ADSupport {
    private static final ADSupport INSTANCE = new ADSupport();

    private Activity mActivity;
    private RelativeLayout mBannerLayout;

    public static ADSupport getInstance() {
        return INSTANCE;
    }

    public void setContext(Activity activity) {
        mActivity = activity;
    }

    /**
     * The banner container: banners are placed in it, and it is shown and hidden with the banner.
     */
    public void setBannerContentLayout(RelativeLayout layout) {
        mBannerLayout = layout;
        ViewUtils.INSTANCE.setContentView(layout);
    }

    public void setAdRevenueListener(DGAdRevenueListener listener) {
        DGAdHandler.INSTANCE.setAdRevenueListener(listener);
    }

    public void setAdListener(DGAdManagerListener listener) {
        DGAdHandler.INSTANCE.setAdManagerListener(listener);
    }

    public void initAd(Activity activity, DGAdManager adManager, DGAdSettings settings) {
        DGAdMediationManager.INSTANCE.init(activity, adManager, settings);
    }

    public void hideBanner() {
        if (mBannerLayout != null) {
            mBannerLayout.setVisibility(View.GONE);
        }
        DGAdMediationManager.INSTANCE.hideBanner();
    }

    public void showBanner(String placement, boolean show) {
        if (!show) {
            hideBanner();
            return;
        }
        if (mBannerLayout != null) {
            mBannerLayout.setVisibility(View.VISIBLE);
        }
        DGAdMediationManager.INSTANCE.showAd(placement, DGAdType.Banner, null);
    }

    public void showInterstitialAd(String placement, String id) {
        UnitySta.setTokenId(placement, id);
        DGAdMediationManager.INSTANCE.showAd(placement, DGAdType.Interstitial, null);
    }

    public boolean isGameInterstitialAdReady(String placement) {
        return DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Interstitial, null, null);
    }

    /**
     * An interstitial from the named platforms only.
     */
    public void showAdWithPlatforms(String placement, String platforms, long action_id) {
        UnitySta.setTokenId(placement, String.valueOf(action_id));
        DGAdMediationManager.INSTANCE.showAd(placement, DGAdType.Interstitial, platformMask(platforms));
    }

    public boolean isAdWithPlatformsReady(String platforms, long action_id) {
        return DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Interstitial, null, platformMask(platforms));
    }

    public boolean isRewardVideoReady() {
        return DGAdMediationManager.INSTANCE.isAdReady(DGAdType.RewardedVideo, null, null);
    }

    public void showRewardVideo(String placement) {
        DGAdMediationManager.INSTANCE.showAd(placement, DGAdType.RewardedVideo, null);
    }

    /**
     * Platform names separated by commas, bars or semicolons, e.g. "admob, facebook", become the OR
     * of their DGAdPlatform values (3 there). Unknown names add nothing; with no name at all there
     * is no filter (null).
     */
    public static Long platformMask(String platforms) {
        if (platforms == null || platforms.trim().isEmpty()) {
            return null;
        }
        long mask = 0;
        for (String name : platforms.split("[,|;]")) {
            if (!name.trim().isEmpty()) {
                mask |= DGAdUtil.INSTANCE.stringToPlatform(name.trim()).getValue();
            }
        }
        return mask;
    }

    public void loadMeltenoGameShow(MeltenoGameShowDelegate delegate) {
        MeltenoGameShow.setDelegate(delegate);
    }

    public boolean hasMeltenoInterstitial() {
        return MeltenoGameShow.hasInterstitial();
    }

    public void showMeltenoInterstitial(String placement) {
        MeltenoGameShow.showInterstitial(placement);
    }
}
