package com.melteno.tactic.owl.base.internal;

import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdPlatform;

/**
 * One loadable, showable ad of a placement. The info carries its type, network platform, price
 * and subs flag; an invalidated adapter is never shown again.
 */
public abstract class DGAdAdapter {
    private final String mPlatformId;
    private final DGAdInfo mAdInfo;
    private boolean mInvalidated = false;

    protected DGAdAdapter(String platformId, DGAdInfo adInfo) {
        mPlatformId = platformId;
        mAdInfo = adInfo;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public DGAdPlatform getPlatform() {
        return mAdInfo.getPlatform();
    }

    public DGAdInfo getAdInfo() {
        return mAdInfo;
    }

    public boolean isSubs() {
        return mAdInfo.isSubs();
    }

    // The price that ranks this ad in the cache database
    public double getEcpm() {
        return mAdInfo.getEcpm() == null ? 0 : mAdInfo.getEcpm();
    }

    public boolean isInvalidated() {
        return mInvalidated;
    }

    public void invalidate() {
        mInvalidated = true;
    }

    public void load() {
    }

    public abstract void showAd();
}
