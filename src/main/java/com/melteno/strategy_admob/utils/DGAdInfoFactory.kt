/*
 * Builds DGAdInfo records for AdMob interstitial and rewarded ads from a loaded ad plus the
 * caller's price, currency, grade, token and show id. Both builders set the same fixed AdMob
 * channel, platform and "bidding" precision, and differ only in the ad type. Unit and response
 * fields are read from the ad object.
 */
package com.melteno.strategy_admob.utils

import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdType
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd

object DGAdInfoFactory {

    /**
     * 创建一个 DGAdInfo，此函数是从 Admob 返回回来的
     */
    fun createInterstitialInfo(
        ad: InterstitialAd? = null,
        price: Double = 0.0,
        currencyCode: String = "USD",
        grade: DGAdGrade = DGAdGrade.Low,
        token: String = "",
        showId: String = ""
    ) = DGAdInfo().apply {
        this.ecpm = price
        // The price is taken as eCPM, which is the value per thousand impressions, so revenue for
        // one impression is price divided by 1000; a price of 2.0 gives revenue 0.002.
        revenue = price * 0.001
        adGrade = grade
        adType = DGAdType.Interstitial // 插屏
        adMedian = DGAdMedian.Admob // Admob 渠道
        isSubs = false
        this.currency = currencyCode
        // With no ad passed (the default), this field and the other unit and response fields stay
        // null.
        networkUnitId = ad?.adUnitId
        platform = DGAdPlatform.Admob
        this.token = token
        // The caller's show id is stored as the transaction id.
        this.transactionId = showId
        unitId = ad?.adUnitId
        revenuePrecision = "bidding"
        responseId = ad?.responseInfo?.responseId
        responseExtras = ad?.responseInfo?.responseExtras
    }

    /**
     * Uses the same mapping as createInterstitialInfo, but tags the record as a rewarded video.
     */
    fun createRewardedInfo(
        rewardedAd: RewardedAd? = null,
        price: Double = 0.0,
        currency: String = "USD",
        grade: DGAdGrade = DGAdGrade.Low,
        token: String = "",
        showId: String = ""
    )= DGAdInfo().apply {
        this.ecpm = price
        revenue = price * 0.001
        adGrade = grade
        adType = DGAdType.RewardedVideo // 激励视频
        adMedian = DGAdMedian.Admob // Admob 渠道
        isSubs = false
        this.currency = currency
        networkUnitId = rewardedAd?.adUnitId
        platform = DGAdPlatform.Admob
        this.token = token
        this.transactionId = showId
        unitId = rewardedAd?.adUnitId
        revenuePrecision = "bidding"
        responseId = rewardedAd?.responseInfo?.responseId
        responseExtras = rewardedAd?.responseInfo?.responseExtras
    }
}
