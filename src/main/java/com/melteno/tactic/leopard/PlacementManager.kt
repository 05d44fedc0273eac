/*
 * Builds one ad placement per ad type (banner, interstitial, rewarded video) from slot 0 of a
 * parsed configuration, then routes calls by ad type to whichever placements were built. The
 * constructor reads options, platform and strategy once and hands them to each init method. Each
 * init method fetches its slot's placement and mediations, checks all five pieces, and only then
 * creates the placement and records it in placementMap. Type-keyed calls look the type up in the
 * map and fall back to false or 0 when nothing was built. Pause and resume reach every stored
 * placement, while banner and load calls go through the typed fields.
 */
package com.melteno.tactic.leopard

import android.app.Activity

import com.melteno.googlead.common.model.DGAdBasePlacement
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.tactic.leopard.parse.WholeConfigParse
import com.melteno.tactic.leopard.placement.DGAdBannerPlacement
import com.melteno.tactic.leopard.placement.DGAdInterstitialPlacement
import com.melteno.tactic.leopard.placement.DGAdRewardVideoPlacement

import org.json.JSONArray
import org.json.JSONObject

class PlacementManager(val activity: Activity, val wholeConfigParse: WholeConfigParse) {
    /**
     * Holds only placements that passed validation, and each one is the same object as its typed
     * field. A type that is absent from the config or fails validateConfig gets no entry, so
     * lookups below return their defaults.
     */
    val placementMap by lazy {
        mutableMapOf<DGAdType, DGAdBasePlacement>()
    }
    var banner: DGAdBannerPlacement? = null
    var interstitial: DGAdInterstitialPlacement? = null
    var rewardVideo: DGAdRewardVideoPlacement? = null

    /**
     * The types are built in the order banner, interstitial, rewarded video. When debugging is
     * enabled, a failed check throws out of this block, so the constructor fails and the later
     * types are never built.
     */
    init {
        // These three sections are read once and shared by all three types; each getter logs its
        // own error when its key is missing.
        val options = wholeConfigParse.getOptions()
        val platform = wholeConfigParse.getPlatform()
        val strategy = wholeConfigParse.getStrategy()
        initBanner(options, platform, strategy)
        initInterstitial(
            options, platform, strategy
        )
        initRewardVideo(options,
            platform,
            strategy)
    }

    fun initRewardVideo(options: JSONObject?, platform: JSONObject?, strategy: JSONObject?) {
        // Only slot 0 is used. Each getPlacementConfig call re-parses the placements text. When
        // the slot is missing, rewardVideo stays null and, unlike the other two types, this is
        // logged at debug level.
        if (wholeConfigParse.getPlacementConfig(
                0, DGAdType.RewardedVideo
            ) != null
        ) {
            val placement = wholeConfigParse.getPlacementConfig(0, DGAdType.RewardedVideo)
            val mediations = wholeConfigParse.getMediations(0, DGAdType.RewardedVideo)
            if (!validateConfig(
                    DGAdType.RewardedVideo, options, platform, placement, mediations, strategy
                )
            ) {
                return
            }
            // The non-null assertions hold only because validateConfig returned true for all five
            // values just above.
            rewardVideo = DGAdRewardVideoPlacement(
                options!!, platform!!, placement!!, mediations!!, strategy!!, activity
            )
            placementMap[DGAdType.RewardedVideo] = rewardVideo!!
        } else {
            DGAdLog.d("PlacementManager", "rewardVideo 0 不存在")
        }
    }

    fun initInterstitial(
        options: JSONObject?, platform: JSONObject?, strategy: JSONObject?
    ) {
        // Same flow as the rewarded video case; a missing slot leaves interstitial null and is
        // logged as an error.
        if (wholeConfigParse.getPlacementConfig(
                0, DGAdType.Interstitial
            ) != null
        ) {
            val placement = wholeConfigParse.getPlacementConfig(0, DGAdType.Interstitial)
            val mediations = wholeConfigParse.getMediations(0, DGAdType.Interstitial)
            if (!validateConfig(
                    DGAdType.Interstitial, options, platform, placement, mediations, strategy
                )
            ) {
                return
            }
            interstitial = DGAdInterstitialPlacement(
                options!!, platform!!, placement!!, mediations!!, strategy!!, activity
            )
            placementMap[DGAdType.Interstitial] = interstitial!!
        } else {
            DGAdLog.e("PlacementManager", "interstitial 0 不存在, 请检查配置")
        }
    }

    fun initBanner(
        options: JSONObject?, platform: JSONObject?, strategy: JSONObject?
    ) {
        // Same flow again for the banner; when slot 0 is missing, banner stays null and hideBanner
        // and setBannerPosition do nothing.
        if (wholeConfigParse.getPlacementConfig(
                0, DGAdType.Banner
            ) != null
        ) {
            val placement = wholeConfigParse.getPlacementConfig(0, DGAdType.Banner)
            val mediations = wholeConfigParse.getMediations(0, DGAdType.Banner)
            if (!validateConfig(
                    DGAdType.Banner, options, platform, placement, mediations, strategy
                )
            ) {
                return
            }
            banner = DGAdBannerPlacement(
                options!!, platform!!, placement!!, mediations!!, strategy!!, activity
            )
            placementMap[DGAdType.Banner] = banner!!
        } else {
            DGAdLog.e("PlacementManager", "banner 0 不存在")
        }
    }

    /**
     * Checks in a fixed order (options, platform, placement, mediation, strategy) and stops at the
     * first null. On failure it logs, then throws if debugging is enabled; otherwise it reports
     * through DGAdHandler.onException and returns false. For example, with debugging off and
     * strategy missing, it logs, reports once and returns false.
     */
    fun validateConfig(
        type: DGAdType,
        options: JSONObject?,
        platform: JSONObject?,
        placement: JSONObject?,
        mediation: JSONArray?,
        strategy: JSONObject?
    ): Boolean {
        if (options == null) {
            DGAdLog.e("PlacementManager", "${type.typeName} options 不存在, 请检查配置")
            if (DataTransferStation.settings.isDebuggerEnabled) {
                throw Exception("${type.typeName} options 不存在, 请检查配置")
            }
            DGAdHandler.onException("${type.typeName} options 不存在, 请检查配置")
            return false
        }
        if (platform == null) {
            DGAdLog.e("PlacementManager", "${type.typeName} platform 不存在, 请检查配置")
            if (DataTransferStation.settings.isDebuggerEnabled) {
                throw Exception("${type.typeName} platform 不存在, 请检查配置")
            }
            DGAdHandler.onException("${type.typeName} platform 不存在, 请检查配置")
            return false
        }
        if (placement == null) {
            DGAdLog.e("PlacementManager", "${type.typeName} placement 不存在, 请检查配置")
            if (DataTransferStation.settings.isDebuggerEnabled) {
                throw Exception("${type.typeName} placement 不存在, 请检查配置")
            }
            DGAdHandler.onException("${type.typeName} placement 不存在, 请检查配置")
            return false
        }
        if (mediation == null) {
            DGAdLog.e("PlacementManager", "${type.typeName} platforms 不存在, 请检查配置")
            if (DataTransferStation.settings.isDebuggerEnabled) {
                throw Exception("${type.typeName} platforms 不存在, 请检查配置")
            }
            DGAdHandler.onException("${type.typeName} platforms 不存在, 请检查配置")
            return false
        }
        if (strategy == null) {
            DGAdLog.e("PlacementManager", "${type.typeName} strategy 不存在, 请检查配置")
            if (DataTransferStation.settings.isDebuggerEnabled) {
                throw Exception("${type.typeName} strategy 不存在, 请检查配置")
            }
            DGAdHandler.onException("${type.typeName} strategy 不存在, 请检查配置")
            return false
        }
        return true
    }

    /**
     * 查询 type 广告是否已经加载
     */
    fun isAdReady(dgAdType: DGAdType, grades: Long?, platforms: Long?): Boolean {
        // Returns false when no placement exists for the type; grades and platforms are passed
        // through unchanged.
        return placementMap[dgAdType]?.isAdReady(grades, platforms) ?: false
    }

    /**
     * 通知所有 placement 暂停广告
     */
    fun pauseAll() {
        placementMap.forEach { (_, value) ->
            value.pauseAd()
        }
    }

    fun hideBanner() {
        banner?.hideBanner()
    }

    /**
     * Only the interstitial and rewarded video placements are asked to load; the banner is not
     * loaded through this call.
     */
    fun loadAd(strategyType: String) {
        interstitial?.loadAd(strategyType)
        rewardVideo?.loadAd(strategyType)
    }

    fun showAd(token: String,adType: DGAdType,adPlatform: Long?): Boolean {
        // Returns false both when the type has no placement and when the placement itself declines
        // to show.
        return placementMap[adType]?.showAd(token,adPlatform) ?: false
    }

    fun setBannerPosition(isTop: Boolean) {
        banner?.setBannerPosition(isTop)
    }

    fun countAd(adType: DGAdType, grades: Long?, platforms: Long?): Int {
        // Returns 0 when the type has no placement.
        return placementMap[adType]?.countAd(grades, platforms) ?: 0
    }

    fun countAd(adType: DGAdType, dgAdMedian: DGAdMedian): Int {
        return placementMap[adType]?.countAd(dgAdMedian) ?: 0
    }

    fun disableAd(adType: DGAdType) {
        // Does nothing when the type has no placement.
        placementMap[adType]?.disableAd()
    }

    fun resumeAll() {
        // Counterpart of pauseAll; visits every placement in the map.
        placementMap.forEach { (_, value) ->
            value.resumeAd()
        }
    }

    companion object {
        const val TAG = "PlacementManager"
    }
}
