package com.melteno.tactic.owl.base.placement;

import com.melteno.googlead.common.model.DGAdType;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.internal.DGAdCacheDataBase;
import com.melteno.tactic.owl.base.internal.DGAdCacheMgr;
import com.melteno.tactic.owl.base.listener.DGAdPlacementListener;
import com.melteno.tactic.owl.base.max.DGAdMaxAd;

import java.util.Map;

/**
 * One ad type's placement with two sources: the network adapters its cache manager loads, and an
 * optional MAX ad. Both end in the shared cache database, from which a show takes the best ad.
 */
public abstract class DGAdPlacement {
    protected final DGAdPlacementListener mListener;
    protected DGAdMaxAd maxAd;
    private final String mPlacementId;
    private final DGAdPlacementData mPlacementData;
    private final DGAdCacheMgr mCacheMgr;
    private DGAdAdapter mCurrentAdapter;
    private String mToken = "";

    public DGAdPlacement(String placementId, DGAdPlacementListener listener) {
        mPlacementId = placementId;
        mListener = listener;
        mPlacementData = new DGAdPlacementData(placementId);
        mCacheMgr = new DGAdCacheMgr(this);
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public DGAdPlacementData getPlacementData() {
        return mPlacementData;
    }

    public DGAdCacheMgr getCacheMgr() {
        return mCacheMgr;
    }

    public DGAdType getAdtype() {
        return mPlacementData.getAdType();
    }

    public Map<String, Object> getPlatformInfo(String platformId) {
        return mPlacementData.getPlatformInfo(platformId);
    }

    public String getToken() {
        return mToken;
    }

    // The token of the show about to start; every event of that show carries it
    public void setToken(String token) {
        mToken = token;
    }

    public void start() {
        mCacheMgr.start();
        if (maxAd != null) {
            maxAd.load();
        }
    }

    public void pause() {
        mCacheMgr.pause();
    }

    public void resume() {
        mCacheMgr.resume();
    }

    // Stops loading for good and drops what is cached
    public void stop() {
        mCacheMgr.stop();
        if (maxAd != null) {
            maxAd.destroy();
        }
        DGAdCacheDataBase.getInstance().clear(getAdtype());
    }

    public int countCache(Long grades, Long platforms) {
        return DGAdCacheDataBase.getInstance().count(getAdtype(), grades, platforms);
    }

    public void show() {
        DGAdLog.d("%s show", mPlacementId);
    }

    public void showWithPlatforms(long platforms) {
        DGAdLog.d("%s showWithPlatforms:%d", mPlacementId, platforms);
    }

    protected DGAdAdapter popCache() {
        return DGAdCacheDataBase.getInstance().popCache(getAdtype(), null);
    }

    protected DGAdAdapter popCache(long platforms) {
        return DGAdCacheDataBase.getInstance().popCache(getAdtype(), platforms);
    }

    protected void setCurrentAdapter(DGAdAdapter adapter) {
        mCurrentAdapter = adapter;
    }

    /**
     * The adapter the cache manager loads next for the platform: a new one each time.
     */
    public DGAdAdapter adapterForPlatform(String platformId) {
        return buildAdapter(platformId);
    }

    public abstract DGAdAdapter buildAdapter(String platformId);
}
