/*
 * Builds one interstitial strategy for each supported network named in the mediation array, keyed
 * by DGAdMedian, and forwards load, readiness, pause, resume, disable and counting calls to them.
 * When showing, it asks every strategy for its best cached entry for the given platform and takes
 * the highest sortPrice. A floor-price rule can then hand a Facebook win to Admob, based on the
 * last stored Admob show price. The map is filled only in init, so the set of networks is fixed
 * once the object exists.
 */
package com.melteno.tactic.leopard.placementManager

import android.app.Activity
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdSharedPreferences
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.strategy_admob.AdmobHelper
import com.melteno.strategy_facebook.FacebookHelper
import com.melteno.strategy_max.MaxHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/***
 * The type Interstitial strategy manager.
 *
 *
 * The interstitial type strategy manager class injects some static data and dynamic data
 *
 * @param options       Library configuration items
 * @param platform      Platform configuration item
 * @param placement     Placement configuration item
 * @param mediation     Mediation configuration item
 * @param strategy      Strategy configuration item
 * @param activity      Android activity
 */
class InterstitialStrategyManager(
    options: JSONObject,
    platform: JSONObject,
    placement: JSONObject,
    mediation: JSONArray,
    val strategy: JSONObject,
    val activity: Activity
) : BaseStrategyManager() {

    companion object {
        private const val TAG = "InterstitialStrategyManager"
    }


    /**
     * The strategy map.
     *
     * Dynamic injection of relevant strategies according to configuration items
     */
    private val strategyMap : MutableMap<DGAdMedian, BaseStrategy<*>> by lazy {mutableMapOf()}

    /**
     * One AtomicInteger is passed to every helper call in init, so all networks of this manager
     * share the same instance.
     */
    val highOrMiddleNumber: AtomicInteger by lazy { AtomicInteger(0) }

    /**
     * Names are tested in the order Admob, Max, Facebook, and the first match wins. Because the
     * debug flag sits in the same condition, a name whose Admob branch is switched off is still
     * tested against Max and Facebook. A network listed twice replaces its earlier strategy, and
     * names matching none of the three are ignored.
     */
    init {
        // Load placement configuration dependencies
        for (i in 0 until mediation.length()) {
            val mediationName = mediation.optString(i)
            if (mediationName.lowerContains("Admob")
                && !DataTransferStation.debugSettings.optBoolean("isDebugRemoveAdmobInter")) {
                strategyMap[DGAdMedian.Admob] =
                    AdmobHelper.createInterstitial(activity, options, platform, placement, strategy, highOrMiddleNumber)
            } else if (mediationName.lowerContains("Max")
                && !DataTransferStation.debugSettings.optBoolean("isDebugRemoveMaxInter")) {
                strategyMap[DGAdMedian.Max] =
                    MaxHelper.createInterstitial(activity, options, platform, placement, strategy, highOrMiddleNumber)
            } else if (mediationName.lowerContains("Facebook")
                && !DataTransferStation.debugSettings.optBoolean("isDebugRemoveFacebookInter")) {
                strategyMap[DGAdMedian.Facebook] =
                    FacebookHelper.createInterstitial(activity, options, platform, placement, strategy, highOrMiddleNumber)
            }
        }
    }

    /**
     * Read afresh on each access; null only when the strategy JSON has no "max" object, and NaN
     * from optDouble when that object lacks inter_max_floor.
     */
    val maxFloorPrice: Double?
        get() = strategy.optJSONObject("max")?.optDouble("inter_max_floor")

    /**
     * DGAdMedian.valueOf throws IllegalArgumentException when strategyType is not an exact
     * constant name; a valid network absent from the map is skipped silently.
     */
    override fun loadAd(strategyType: String) {
        strategyMap[DGAdMedian.valueOf(strategyType)]?.load()
    }

    override fun isAdReady(
        grades: Long?,
        platforms: Long?
    ): Boolean {
        // The fill counter rises on every call, the can-show counter only when a ready strategy is
        // found, and the loop stops at the first one.
        DebugDataStatistic.addFsAllFillTimes()
        for ((_, value) in strategyMap) {
            if (value.isAdReady(grades, platforms)) {
                DebugDataStatistic.addFsCanShowTimes()
                return true
            }
        }
        return false
    }

    override fun resumeAd() {
        strategyMap.forEach { it.value.resume() }
    }

    override fun showAd(token: String, adPlatform: Long?): Boolean {
        // With no priced cache anywhere, the show still goes to Admob; if Admob is not in the map,
        // the call returns false without showing.
        var bestMedian = pickBestMedian(adPlatform)
        if (bestMedian == null) {
            DGAdLog.e(TAG, "Admob瀑布流，fb，max没有可用填充")
            bestMedian = DGAdMedian.Admob
        }
        DGAdLog.d(TAG, "当前使用策略：" + bestMedian.name)
        return strategyMap[bestMedian]?.showAd(token, adPlatform) ?: false
    }

    /**
     * ** 选择最佳填充渠道
     * @param adPlatform Long?
     * @return DGAdMedian?
     */
    fun pickBestMedian(adPlatform: Long?): DGAdMedian? {
        // Only a strictly higher sortPrice replaces the leader, so a tie keeps whichever network
        // came first in the map's insertion order, and entries priced at 0 or below can never
        // lead.
        var bestMedian: DGAdMedian? = null
        var bestDGAd: BaseStrategy.AdCacheData<*>

        /** 渠道/缓存数据*/
        val adCacheDataMap = mutableMapOf<DGAdMedian, BaseStrategy.AdCacheData<*>>()
        var maxPrice = 0.0
        // 取出每个渠道当前缓存的最高价格
        for ((key, value) in strategyMap) {
            bestDGAd = value.getBestStrategy(adPlatform) ?: continue
            adCacheDataMap[key] = bestDGAd
            if (bestDGAd.sortPrice > maxPrice) {
                maxPrice = bestDGAd.sortPrice
                bestMedian = key
            }
        }



        // Example: Admob 0.8 and Facebook 1.2 make Facebook the leader; with Admob present and its
        // bidding not empty, a floor of 1.0 returns Facebook, while a floor of 1.5 goes to
        // chooseMedianByPrice(1.2).
        if (maxPrice == 0.0) {
            // 整体无缓存
            return null
        }
        if (bestMedian == DGAdMedian.Max) {
            // max 最高
            DGAdLog.d(TAG, "fs 当前最佳渠道为 Max")
            return DGAdMedian.Max
        }
        if (bestMedian == DGAdMedian.Facebook) {
            val maxFloorPrice = maxFloorPrice
            val admobDGAd = strategyMap[DGAdMedian.Admob]
            if (admobDGAd == null) {
                // admob 不存在
                DGAdLog.d(TAG, "fs 当前最佳渠道为 Facebook，admob不存在")
                return DGAdMedian.Facebook
            }
            val admobBiddingEmpty = admobDGAd.isBiddingEmpty()
            if (admobBiddingEmpty) {
                // admob 无缓存价格
                DGAdLog.d(TAG, "fs 当前最佳渠道为 Facebook，admob 未缓存到")
                return DGAdMedian.Facebook
            }
            // If the floor is NaN, both comparisons are false, so control falls to the final
            // return and Facebook is kept.
            if (maxFloorPrice != null) {
                if (maxPrice > maxFloorPrice) {
                    DGAdLog.d(TAG, "fs 当前最佳渠道为 Facebook， 价格大于maxFloorPrice")
                    return DGAdMedian.Facebook
                } else if (maxPrice <= maxFloorPrice) {
                    DGAdLog.d(TAG, "fs 当前最佳渠道为 Facebook， 开启动态比价")
                    return chooseMedianByPrice(maxPrice)
                }
            }
        }
        return bestMedian
    }

    /**
     * 动态比价
     * @param bestPrice Double
     * @return DGAdMedian
     */
    fun chooseMedianByPrice(bestPrice: Double): DGAdMedian {
        // A stored value of 0, also the default for a missing key, hands the show to Admob.
        // Otherwise Admob must be strictly higher: stored 1.3 against 1.2 picks Admob, and an
        // equal value picks Facebook.
        val admobPrice = DGAdSharedPreferences.getFloat(activity, "last_admob_show_fs_price", 0f)
        return if (admobPrice == 0f) {
            // admob 首次, 首次使用 admob
            DGAdLog.d(TAG, "fs Admob 首次比价, 直接使用 Admob 渠道")
            DGAdMedian.Admob
        } else {
            DGAdLog.d(TAG, "fs Admob 价格 $admobPrice, Facebook 价格 $bestPrice")
            if (admobPrice > bestPrice) {
                DGAdLog.d(TAG, "fs Admob 非首次比价, Admob 胜利")
                DGAdMedian.Admob
            } else {
                DGAdLog.d(TAG, "fs Admob 非首次比价, Facebook 胜利")
                DGAdMedian.Facebook
            }
        }
    }

    override fun disableAd() {
        strategyMap.forEach { it.value.disableAd() }
    }

    override fun pauseAd() {
        strategyMap.forEach { it.value.pause() }
    }

    /**
     * Sums counts from every network for the given filters; an empty map gives 0.
     */
    override fun countAd(
        grades: Long?,
        platforms: Long?
    ): Int {
        var count = 0
        strategyMap.forEach {
            count += it.value.countAd(grades, platforms)
        }
        return count
    }

    override fun countAd(dgAdMedian: DGAdMedian): Int {
        return strategyMap[dgAdMedian]?.countAd() ?: 0
    }
}
