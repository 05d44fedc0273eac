/*
 * Abstract entry point for one ad format: counts and readiness take grade and platform masks,
 * showAd reports whether a show began, and loadAd does nothing unless overridden.
 */
package com.melteno.googlead.common.model

/**
 * desc   : 一种广告格式的入口，转发给其策略管理器
 */
abstract class DGAdBasePlacement {
    abstract fun countAd(dgAdMedian: DGAdMedian): Int

    abstract fun countAd(grades: Long?, platforms: Long?): Int

    abstract fun disableAd()

    abstract fun isAdReady(grades: Long?, platforms: Long?): Boolean

    open fun loadAd(strategyType: String) {
    }

    abstract fun pauseAd()

    abstract fun resumeAd()

    abstract fun showAd(token: String, adPlatform: Long?): Boolean
}
