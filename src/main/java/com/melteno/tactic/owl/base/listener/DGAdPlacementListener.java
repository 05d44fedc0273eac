/*
 * Single sink for a placement's events: load, display, click, hide, revenue and the rewarded-video
 * steps. Each call names the placement and the DGAdInfo of the ad concerned, and onUserRewarded
 * also carries the reward granted, so one listener can tell apart several placements.
 */
package com.melteno.tactic.owl.base.listener;

import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.tactic.owl.base.placement.DGAdPlacement;

/**
 * Events of a placement, from either of its ad sources. A failed load carries no info.
 */
public interface DGAdPlacementListener {
    void onPlacementLoaded(DGAdPlacement placement, DGAdInfo info);

    void onPlacementLoadFailed(DGAdPlacement placement, DGAdInfo info);

    void onPlacementDisplayed(DGAdPlacement placement, DGAdInfo info);

    void onPlacementDisplayFailed(DGAdPlacement placement, DGAdInfo info);

    void onPlacementClicked(DGAdPlacement placement, DGAdInfo info);

    void onPlacementHidden(DGAdPlacement placement, DGAdInfo info);

    void onPlacementRevenuePaid(DGAdPlacement placement, DGAdInfo info);

    void onRewardedVideoStarted(DGAdPlacement placement, DGAdInfo info);

    void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo info);

    void onUserRewarded(DGAdPlacement placement, DGAdInfo info, DGAdReward reward);
}
