package com.melteno.tactic.owl.base.internal;

import android.os.Handler;
import android.os.Looper;

import com.melteno.googlead.common.model.DGAdType;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.placement.DGAdPlacement;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one network adapter per configured platform of a placement loading or cached: each round
 * (the placement's interval) requests every platform whose adapter is gone, failed, expired or
 * was shown. Loaded adapters go to the cache database.
 */
public class DGAdCacheMgr {
    private final DGAdPlacement mPlacement;
    private final Map<String, DGAdAdapter> mAdapters = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRound = new Runnable() {
        @Override
        public void run() {
            fill();
            mHandler.postDelayed(this, mPlacement.getPlacementData().getRoundInterval());
        }
    };
    private boolean mRunning = false;

    public DGAdCacheMgr(DGAdPlacement placement) {
        mPlacement = placement;
    }

    DGAdType getAdType() {
        return mPlacement.getAdtype();
    }

    public void start() {
        DGAdCacheDataBase.getInstance().addCacheMgr(this);
        resume();
    }

    public void pause() {
        mRunning = false;
        mHandler.removeCallbacks(mRound);
    }

    public void resume() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mRound.run();
    }

    public void stop() {
        pause();
        DGAdCacheDataBase.getInstance().removeCacheMgr(this);
        for (DGAdAdapter adapter : mAdapters.values()) {
            adapter.invalidate();
        }
        mAdapters.clear();
    }

    /**
     * Requests each platform that has no live adapter. Does nothing while paused or stopped.
     */
    public void fill() {
        if (!mRunning) {
            return;
        }
        for (String platformId : mPlacement.getPlacementData().getPlatforms()) {
            DGAdAdapter current = mAdapters.get(platformId);
            if (current != null && !current.isInvalidated()) {
                continue;
            }
            DGAdAdapter adapter = mPlacement.adapterForPlatform(platformId);
            if (adapter == null) {
                mAdapters.remove(platformId);
                continue;
            }
            mAdapters.put(platformId, adapter);
            adapter.load();
        }
    }

    public void onAdLoaded(DGAdAdapter adapter) {
        DGAdCacheDataBase.getInstance().pushCache(adapter);
    }

    // The platform is requested again in the next round
    public void onAdFailedToLoad(DGAdAdapter adapter, DGAdErrorCode errorCode) {
        DGAdLog.d("DGAdCacheMgr load failed:%s %s", adapter.getPlatformId(), errorCode);
        adapter.invalidate();
    }

    public void onCacheExpired(DGAdAdapter adapter) {
        adapter.invalidate();
        DGAdCacheDataBase.getInstance().refresh(adapter.getAdInfo().getAdType());
    }
}
