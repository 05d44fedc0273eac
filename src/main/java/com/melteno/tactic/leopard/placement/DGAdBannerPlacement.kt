/*
 * Exposes a banner ad placement by passing each call to one BannerStrategyManager built from the
 * six constructor values. The manager is created lazily on the first forwarded call, so creating
 * the placement sets nothing up. countAd(DGAdMedian) answers 0 by itself, so calling it never
 * creates the manager.
 */
package com.melteno.tactic.leopard.placement

import android.app.Activity

import com.melteno.googlead.common.model.DGAdBasePlacement
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.tactic.leopard.placementManager.BannerStrategyManager

import org.json.JSONArray
import org.json.JSONObject

class DGAdBannerPlacement(
    private val options: JSONObject,
    private val platform: JSONObject,
    private val placement: JSONObject,
    private val mediation: JSONArray,
    private val strategy: JSONObject,
    private val activity: Activity
) : DGAdBasePlacement() {
    /**
     * Kotlin's lazy is synchronized by default, so first calls made at the same time still build
     * only one manager.
     */
    private val strategyManager = lazy { BannerStrategyManager(options, platform, placement, mediation, strategy, activity) }

    /**
     * Every forwarding method goes through here, so whichever is called first pays for building
     * the manager.
     */
    private fun getStrategyManager(): BannerStrategyManager {
        return strategyManager.value
    }

    fun hideBanner() {
        getStrategyManager().hideBanner()
    }

    override fun countAd(dgAdMedian: DGAdMedian): Int {
        return 0
    }

    override fun countAd(grades: Long?, platforms: Long?): Int {
        return getStrategyManager().countAd(grades, platforms)
    }

    override fun disableAd() {
        getStrategyManager().disableAd()
    }

    override fun isAdReady(grades: Long?, platforms: Long?): Boolean {
        return getStrategyManager().isAdReady(grades, platforms)
    }

    override fun pauseAd() {
        getStrategyManager().pauseAd()
    }

    override fun resumeAd() {
        getStrategyManager().resumeAd()
    }

    override fun showAd(token: String, adPlatform: Long?): Boolean {
        return getStrategyManager().showAd(token, adPlatform)
    }

    /**
     * isTop is handed on unchanged, and this class keeps no position state of its own.
     */
    fun setBannerPosition(isTop: Boolean) {
        getStrategyManager().setBannerPosition(isTop)
    }
}
