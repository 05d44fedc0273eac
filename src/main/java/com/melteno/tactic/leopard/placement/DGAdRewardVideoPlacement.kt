/*
 * Exposes a rewarded video ad placement by passing every call, including loadAd and both countAd
 * overloads, to one RewardVideoStrategyManager built from its six constructor values. That manager
 * is created lazily on the first forwarded call and then shared by all methods, so creating the
 * placement does no ad work by itself.
 */
package com.melteno.tactic.leopard.placement

import android.app.Activity

import com.melteno.googlead.common.model.DGAdBasePlacement
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.tactic.leopard.placementManager.RewardVideoStrategyManager

import org.json.JSONArray
import org.json.JSONObject

class DGAdRewardVideoPlacement(
    private val options: JSONObject,
    private val platform: JSONObject,
    private val placement: JSONObject,
    private val mediation: JSONArray,
    private val strategy: JSONObject,
    private val activity: Activity
) : DGAdBasePlacement() {
    /**
     * Synchronized lazy initialization keeps a single manager even if two threads make the first
     * call at once.
     */
    private val strategyManager = lazy { RewardVideoStrategyManager(options, platform, placement, mediation, strategy, activity) }

    private fun getStrategyManager(): RewardVideoStrategyManager {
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

    override fun loadAd(strategyType: String) {
        getStrategyManager().loadAd(strategyType)
    }

    override fun pauseAd() {
        getStrategyManager().pauseAd()
    }

    override fun resumeAd() {
        getStrategyManager().resumeAd()
    }

    /**
     * Returns the manager's result directly; token and adPlatform are not checked here.
     */
    override fun showAd(token: String, adPlatform: Long?): Boolean {
        return getStrategyManager().showAd(token, adPlatform)
    }
}
