/*
 * Builds a DGAdInfo revenue record from an AppLovin MAX ad. createAdInfo takes ecpm and revenue
 * from the ad's own per-impression revenue, or from a value the caller passes in. It then sets the
 * platform through resolvePlatform and the ad type through resolveAdType, and grades the price
 * with the supplied config. An unrecognised network is reported to the global exception handler
 * and recorded as AppLovin.
 */
package com.melteno.strategy_max.utils

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.melteno.googlead.common.model.BaseParseAdConfig
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdUtil

object DGAdInfoFactory {

    fun createAdInfo(
        maxAd: MaxAd,
        mToken: String = "",
        mTransactionId: String = "",
        revenueValue: Double = 0.0,
        mCurrency: String = "USD",
        adConfig: BaseParseAdConfig
    ): DGAdInfo {
        val info = DGAdInfo()
        // A revenueValue of 0.0 means no value was supplied. For example, maxAd.revenue 0.0025
        // gives ecpm 2.5, while a passed revenueValue of 2.5 is taken as the ecpm and gives
        // revenue 0.0025.
        if (revenueValue == 0.0) {
            //单次收益换算为千次展示收益
            info.ecpm = maxAd.revenue * 1000
            info.revenue = maxAd.revenue
        } else {
            info.ecpm = revenueValue
            info.revenue = revenueValue * 0.001
        }
        val platform = resolvePlatform(maxAd)
        // isSubs is false only for Admob, GoogleAdManager and Facebook. Because resolvePlatform
        // falls back to AppLovin instead of Unknown, unrecognised networks count as subs.
        val subs = platform != DGAdPlatform.Admob
                && platform != DGAdPlatform.GoogleAdManager
                && platform != DGAdPlatform.Facebook
        // The grade is computed from ecpm, so this line must come after the revenue branch has set
        // it.
        info.adGrade = adConfig.fetchPriceGradle(info.ecpm)
        info.adType = resolveAdType(maxAd)
        info.adMedian = DGAdMedian.Max
        info.isSubs = subs
        info.currency = mCurrency
        info.networkUnitId = maxAd.networkPlacement
        info.platform = platform
        info.token = mToken
        info.unitId = maxAd.adUnitId
        info.transactionId = mTransactionId
        info.revenuePrecision = maxAd.revenuePrecision
        // responseId is filled with the creative id of the MAX ad.
        info.responseId = maxAd.creativeId
        return info
    }

    fun resolveAdType(ad: MaxAd): DGAdType {
        // BANNER and LEADER both map to Banner. Any format not listed here maps to Unknown.
        if (ad.format == MaxAdFormat.BANNER || ad.format == MaxAdFormat.LEADER) {
            return DGAdType.Banner
        } else if (ad.format == MaxAdFormat.INTERSTITIAL) {
            return DGAdType.Interstitial
        } else if (ad.format == MaxAdFormat.REWARDED) {
            return DGAdType.RewardedVideo
        } else if (ad.format == MaxAdFormat.NATIVE) {
            return DGAdType.Native
        } else {
            return DGAdType.Unknown
        }
    }

    fun resolvePlatform(ad: MaxAd): DGAdPlatform {
        val networkName = ad.networkName
        val platform = DGAdUtil.stringToPlatform(networkName)
        if (DGAdPlatform.Unknown == platform) {
            // If exceptionHandler is null, nothing is reported, but the result is still AppLovin.
            DGAdHandler.exceptionHandler?.onAdException(Exception(String.format("unknown network:%s", ad.networkName)))
            return DGAdPlatform.AppLovin
        }
        return platform
    }
}
