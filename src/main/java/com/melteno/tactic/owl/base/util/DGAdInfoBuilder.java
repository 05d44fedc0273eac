package com.melteno.tactic.owl.base.util;

import com.applovin.mediation.MaxAd;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.strategy_max.utils.DGAdInfoFactory;

/**
 * DGAdInfo of a MAX ad through DGAdInfoFactory, graded with the rewarded MAX config. A revenue
 * value of 0 takes MAX's own revenue; another value is the price per thousand.
 */
public class DGAdInfoBuilder {
    public static DGAdInfo build(MaxAd maxAd, String token, String transactionId, double revenueValue, String currency) {
        return DGAdInfoFactory.INSTANCE.createAdInfo(maxAd, token, transactionId, revenueValue, currency,
                DGAdMaxConfig.rewardedConfig());
    }
}
