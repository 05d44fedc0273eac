/*
 * Exposes an interstitial ad placement by passing every call, including loadAd and both countAd
 * overloads, to one InterstitialStrategyManager built from its six constructor values. That
 * manager is built lazily on first use and then shared by all methods, so constructing the
 * placement does no ad work by itself.
 */
package com.melteno.tactic.leopard.placement

import android.app.Activity

import com.melteno.googlead.common.model.DGAdBasePlacement
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.tactic.leopard.placementManager.InterstitialStrategyManager

import org.json.JSONArray
import org.json.JSONObject

class DGAdInterstitialPlacement(
    private val options: JSONObject,
    private val platform: JSONObject,
    private val placement: JSONObject,
    private val mediation: JSONArray,
    private val strategy: JSONObject,
    private val activity: Activity
) : DGAdBasePlacement() {
    /**
     * lazy defaults to synchronized initialization, so first calls made at the same time still
     * build only one manager.
     */
    private val strategyManager = lazy { InterstitialStrategyManager(options, platform, placement, mediation, strategy, activity) }

    private fun getStrategyManager(): InterstitialStrategyManager {
        return strategyManager.value
    }

    override fun countAd(dgAdMedian: DGAdMedian): Int {
        return getStrategyManager().countAd(dgAdMedian)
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

    /**
     * strategyType is passed through unchanged; unlike the banner placement, this class overrides
     * loadAd.
     */
    override fun loadAd(strategyType: String) {
        getStrategyManager().loadAd(strategyType)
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
}
