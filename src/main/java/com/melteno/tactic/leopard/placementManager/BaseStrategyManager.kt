/*
 * Defines the calls each strategy manager answers; unless overridden, loadAd does nothing and
 * showAd returns false, and the countAd and isAdReady filters default to null.
 */
package com.melteno.tactic.leopard.placementManager

import com.melteno.googlead.common.model.DGAdMedian

abstract class BaseStrategyManager {
    open fun loadAd(strategyType: String): Unit {
        // do nothing
    }

    abstract fun resumeAd()

    open fun showAd(token: String, adPlatform: Long?): Boolean = false

    abstract fun pauseAd()

    abstract fun countAd(dgAdMedian: DGAdMedian): Int

    abstract fun disableAd()

    abstract fun countAd(grades: Long? = null, platforms: Long? = null): Int

    abstract fun isAdReady(grades: Long? = null, platforms: Long? = null): Boolean
}
