/*
 * Manages banner ads by holding strategies keyed by DGAdMedian, filled once at construction from
 * the mediation list. Only the Max key is ever filled, through MaxHelper.createBanner. Show,
 * readiness, count, hide and position calls go to that key, while pause, resume and disable reach
 * every stored strategy. With no matching entry the map stays empty and calls return false or 0,
 * or do nothing.
 */
package com.melteno.tactic.leopard.placementManager

import android.app.Activity

import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.strategy_max.MaxHelper

import org.json.JSONArray
import org.json.JSONObject

class BannerStrategyManager(
    options: JSONObject,
    platform: JSONObject,
    placement: JSONObject,
    mediation: JSONArray,
    strategy: JSONObject,
    activity: Activity
) : BaseStrategyManager() {
    companion object {
        @Suppress("ConstPropertyName", "unused")
        private const val TAG = "BannerStrategyManager"
    }

    override fun isAdReady(grades: Long?, platforms: Long?): Boolean {
        return strategyMap[DGAdMedian.Max]?.isAdReady(grades, platforms) ?: false
    }

    /**
     * Must stay above the init block, because property delegates and init blocks run in source
     * order and init would otherwise reach a delegate not yet set.
     */
    private val strategyMap: MutableMap<DGAdMedian, BaseStrategy<*>> by lazy { mutableMapOf() }

    override fun resumeAd() {
        strategyMap.forEach {
            it.value.resume()
        }
    }

    override fun showAd(token: String, adPlatform: Long?): Boolean {
        return strategyMap[DGAdMedian.Max]?.showAd(token, adPlatform) ?: false
    }

    override fun pauseAd() {
        strategyMap.forEach {
            it.value.pause()
        }
    }

    fun hideBanner() {
        strategyMap[DGAdMedian.Max]?.hideBanner()
    }

    override fun countAd(dgAdMedian: DGAdMedian): Int {
        return 0
    }

    override fun disableAd() {
        strategyMap.forEach {
            it.value.disableAd()
        }
    }

    override fun countAd(grades: Long?, platforms: Long?): Int {
        return strategyMap[DGAdMedian.Max]?.countAd(grades, platforms) ?: 0
    }

    fun setBannerPosition(isTop: Boolean) {
        strategyMap[DGAdMedian.Max]?.setBannerPosition(isTop)
    }

    init {
        // Each matching entry calls createBanner again and overwrites the key, so if two entries
        // match, two banners are created and only the later one stays.
        for (i in 0 until mediation.length()) {
            val name = mediation.optString(i)
            if (name.lowerContains("Max")) {
                strategyMap[DGAdMedian.Max] =
                    MaxHelper.createBanner(activity, options, platform, placement, strategy)
            }
        }
    }
}
