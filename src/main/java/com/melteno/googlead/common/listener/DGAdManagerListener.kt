/*
 * Host callbacks for SDK start, bidding, loading, display, clicks, closing and rewards.
 * OwlGopherTactic reads the listener from DGAdHandler at each event and also reports a show that
 * found nothing as onAdHidden.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdReward

/**
 * desc   : 广告事件回调
 */
interface DGAdManagerListener {
    fun onSdkInitStart(platform: String)

    fun onSdkInitComplete(platform: String)

    fun onBidResponse(adInfo: DGAdInfo)

    fun onBidResponseFailure(adInfo: DGAdInfo)

    fun onAdLoaded(adInfo: DGAdInfo)

    /**
     * Takes a unit id and a message instead of a DGAdInfo; OwlGopherTactic passes the placement id
     * and the fixed text "load failed".
     */
    fun onAdLoadFailed(adUnitId: String?, errorMessage: String?)

    fun onAdDisplayed(adInfo: DGAdInfo)

    fun onAdDisplayFailed(adInfo: DGAdInfo)

    fun onAdClicked(adInfo: DGAdInfo)

    fun onAdHidden(adInfo: DGAdInfo)

    fun onUserRewarded(adInfo: DGAdInfo, reward: DGAdReward)

    fun onRewardedVideoStarted(adInfo: DGAdInfo)

    fun onRewardedVideoCompleted(adInfo: DGAdInfo)
}
