/*
 * Calls the host makes on an ad strategy: start it with an activity, query and show ads by format,
 * then pause, resume or disable. In the strategies shown, grade and platform are bit masks where
 * null means no filter; the DGAdMedian overload counts by mediation instead.
 */
package com.melteno.googlead.common.listener

import android.app.Activity
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdType

/**
 * desc   : 广告管理器（策略）对宿主提供的接口
 */
interface DGAdMedianListener {
    fun init(activity: Activity)

    fun countAd(adType: DGAdType, adGrade: Long?, adPlatform: Long?): Int

    fun countAd(adType: DGAdType, dgAdMedian: DGAdMedian): Int

    fun disableAd(adType: DGAdType)

    fun hideBanner()

    fun isAdReady(adType: DGAdType, adGrade: Long?, adPlatform: Long?): Boolean

    fun pause()

    fun resume()

    fun setBannerPosition(isTop: Boolean)

    fun showAd(token: String, adType: DGAdType, adPlatform: Long?)

    fun getVersion(): String
}
