/*
 * Lets a MAX ad sit in the shared cache beside network adapters. Its platform id is the network
 * name of the loaded MAX ad, and showAd hands the show back to the owning DGAdMaxAd.
 */
package com.melteno.tactic.owl.base.max;

import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;

/**
 * A loaded MAX ad in the cache database. A subs network's price is discounted for ranking.
 */
public class DGAdMaxAdAdapter extends DGAdAdapter {
    private final DGAdMaxAd mOwner;
    private final double mSubsDiscount;

    DGAdMaxAdAdapter(DGAdMaxAd owner, DGAdInfo adInfo, double subsDiscount) {
        super(owner.getMaxAd().getNetworkName(), adInfo);
        mOwner = owner;
        mSubsDiscount = subsDiscount;
    }

    public String getTransactionId() {
        return getAdInfo().getTransactionId();
    }

    public double getFloorEcpm() {
        // For example, a price of 10 with a discount of 0.8 ranks at 8.0 on a subs network, while
        // a non-subs network stays at 10.
        return isSubs() ? super.getEcpm() * mSubsDiscount : super.getEcpm();
    }

    /**
     * Overridden so that the cache database's sorting and comparing use the discounted price.
     */
    @Override
    public double getEcpm() {
        return getFloorEcpm();
    }

    @Override
    public void showAd() {
        mOwner.show();
    }
}
