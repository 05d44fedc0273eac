/*
 * Connects one network's rewarded-video custom event to a caller's listener. load builds the
 * custom event for the platform and gives it the current activity and the platform's config map.
 * Each callback from the custom event is then relayed with this adapter attached. The DGAdInfo
 * built at construction belongs to the base class and is updated in place when revenue arrives,
 * and showAd works only after a load that built the custom event.
 */
package com.melteno.tactic.owl.base.adapter;

import android.app.Activity;

import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdUtil;
import com.melteno.tactic.owl.base.OwlGopherTactic;
import com.melteno.tactic.owl.base.event.DGAdRewardedVideoCustomEvent;
import com.melteno.tactic.owl.base.factory.DGAdRewardedVideoFactory;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;

import java.util.Map;

/**
 * Wraps one network's rewarded-video custom event, built by reflection; a network whose custom
 * event is not bundled fails to load with ADAPTER_NOT_FOUND. The adapter is used once: it is
 * invalidated when its video closes or fails to play.
 */
public class DGAdRewardedVideoAdapter extends DGAdAdapter implements DGAdRewardedVideoCustomEvent.Listener {
    /**
     * Receives every custom-event callback with the adapter it came from, so one listener can
     * serve many adapters of different platforms.
     */
    public interface Listener {
        void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode);

        void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode);

        void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter);

        void onRevenuePaid(DGAdRewardedVideoAdapter adapter);
    }

    /**
     * The platform's config map: its "ecpm" entry seeds the price at construction, and the whole
     * map is handed to the custom event on load.
     */
    private final Map<String, Object> mPlatformInfo;
    private final Listener mListener;
    /**
     * Stays null until load finds an implemented class for the platform; it also stays null when
     * that class is not bundled.
     */
    private DGAdRewardedVideoCustomEvent mCustomEvent;

    public DGAdRewardedVideoAdapter(String platformId, Map<String, Object> platformInfo, DGAdType adType, Listener listener) {
        super(platformId, newAdInfo(platformId, platformInfo, adType));
        mPlatformInfo = platformInfo;
        mListener = listener;
    }

    // The configured price ranks the ad until the network reports its revenue
    private static DGAdInfo newAdInfo(String platformId, Map<String, Object> platformInfo, DGAdType adType) {
        DGAdInfo info = new DGAdInfo();
        DGAdPlatform platform = DGAdUtil.INSTANCE.stringToPlatform(platformId);
        info.setPlatform(platform);
        info.setAdType(adType);
        // Subs is false only for Admob, GoogleAdManager and Facebook, and true for every other
        // platform.
        info.setSubs(platform != DGAdPlatform.Admob && platform != DGAdPlatform.GoogleAdManager
                && platform != DGAdPlatform.Facebook);
        Object ecpm = platformInfo.get("ecpm");
        // A missing or non-numeric value, such as the String "1.5", gives 0; an Integer 2 becomes
        // 2.0.
        info.setEcpm(ecpm instanceof Number ? ((Number) ecpm).doubleValue() : 0);
        return info;
    }

    @Override
    public void load() {
        String className = DGAdRewardedVideoFactory.getClassName(getPlatform());
        // Building needs both a mapped class name and a present implementation; otherwise
        // mCustomEvent keeps its earlier value, which is null on a first load.
        if (className != null && DGAdRewardedVideoFactory.isImplemented(className)) {
            mCustomEvent = DGAdRewardedVideoFactory.buildCustomEvent(getPlatform());
        }
        Activity activity = OwlGopherTactic.getActivity();
        // A missing activity is also reported as ADAPTER_NOT_FOUND, and the failure reaches the
        // listener synchronously, inside load.
        if (mCustomEvent == null || activity == null) {
            mListener.onRewardedVideoLoadFailure(this, DGAdErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        mCustomEvent.loadRewardedVideo(activity, this, mPlatformInfo);
    }

    @Override
    public void showAd() {
        // Requires an earlier load that built mCustomEvent.
        mCustomEvent.show();
    }

    @Override
    public void onRewardedVideoLoadSuccess() {
        mListener.onRewardedVideoLoadSuccess(this);
    }

    @Override
    public void onRewardedVideoLoadFailure(DGAdErrorCode errorCode) {
        mListener.onRewardedVideoLoadFailure(this, errorCode);
    }

    @Override
    public void onRewardedVideoStarted() {
        mListener.onRewardedVideoStarted(this);
    }

    @Override
    public void onRewardedVideoPlaybackError(DGAdErrorCode errorCode) {
        // Invalidated before the listener runs, so anything the listener queries already sees this
        // adapter as unusable, and popCache will drop it.
        invalidate();
        mListener.onRewardedVideoPlaybackError(this, errorCode);
    }

    @Override
    public void onRewardedVideoClicked() {
        mListener.onRewardedVideoClicked(this);
    }

    @Override
    public void onRewardedVideoClosed() {
        // Invalidated first, as with a playback error, so a closed ad is never shown again.
        invalidate();
        mListener.onRewardedVideoClosed(this);
    }

    @Override
    public void onRewardedVideoCompleted() {
        mListener.onRewardedVideoCompleted(this);
    }

    @Override
    public void onRevenuePaid(double money, String currency) {
        getAdInfo().setRevenue(money);
        // money is taken as the revenue of this one impression, so the price becomes per thousand:
        // 0.002 gives an ecpm of 2.0, which replaces the configured price.
        getAdInfo().setEcpm(money * 1000);
        getAdInfo().setCurrency(currency);
        mListener.onRevenuePaid(this);
    }

    @Override
    public void onRewardedVideoExpired() {
        mListener.onRewardedVideoExpired(this);
    }
}
