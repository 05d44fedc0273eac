package com.melteno.tactic.owl.base.max;

import com.applovin.mediation.MaxAd;

/**
 * One MAX ad unit of a placement. It remembers the last loaded ad and the adapter that stands
 * for it in the cache database, and loads again by itself after a show or a failure.
 */
public abstract class DGAdMaxAd {
    protected MaxAd mMaxAd;
    protected DGAdMaxAdAdapter mAdapter;

    public MaxAd getMaxAd() {
        return mMaxAd;
    }

    public DGAdMaxAdAdapter getAdapter() {
        return mAdapter;
    }

    public abstract void load();

    // Shows the loaded ad under the placement name
    public abstract void show();

    public abstract void destroy();
}
