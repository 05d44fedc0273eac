/*
 * Builds a DGAdInfo record for a Facebook ad from a winning DGAdBid. Platform and median are fixed
 * to Facebook, and grade, token and transaction id come from the optional arguments.
 */
package com.melteno.strategy_facebook.utils

import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdType
import com.melteno.strategy_facebook.bid.DGAdBid
import com.facebook.ads.Ad

object DGAdInfoFactory {
    
    fun createAdInfo(
        ad: Ad? = null, 
        dgAdBid: DGAdBid,
        dgAdType: DGAdType,
        mAdGrade: DGAdGrade = DGAdGrade.Low,
        mToken: String = "",
        mTransactionId: String = ""
    ): DGAdInfo {
        val info = DGAdInfo()
        info.ecpm = dgAdBid.ecpm
        // eCPM is priced per thousand impressions, so one impression earns a thousandth of it: an
        // ecpm of 2.5 gives revenue 0.0025.
        info.revenue = dgAdBid.ecpm * 0.001
        info.adGrade = mAdGrade
        info.adType = dgAdType
        info.adMedian = DGAdMedian.Facebook
        info.isSubs = false
        info.currency = dgAdBid.currency
        // Stays null when no Ad is passed, while unitId below always comes from the bid's
        // placementId.
        info.networkUnitId = ad?.placementId
        info.platform = DGAdPlatform.Facebook
        info.token = mToken
        info.transactionId = mTransactionId
        info.unitId = dgAdBid.placementId
        info.revenuePrecision = "bidding"
        
        return info
    }
}
