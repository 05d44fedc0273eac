/*
 * Reads Facebook rewarded-interstitial-style settings for interstitial ads from the four JSON
 * objects passed to the base class, exposing them as getters that re-read the JSON on every
 * access. Counts and times come from the strategy's "facebook" object, in seconds or plain counts.
 * The first-delay getter turns seconds into milliseconds plus a fixed 297, so an inter_start_time
 * of 5 gives 5297. fetchPriceGradle sorts a bid price into High, Middle or Low using floors from
 * options.
 */
package com.melteno.strategy_facebook.parse

import com.melteno.googlead.common.model.BaseParseAdConfig
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdLog

import org.json.JSONObject

class FacebookInterstitialParseAdConfig(
    private val options: JSONObject,
    private val platform: JSONObject,
    private val placement: JSONObject,
    private val strategy: JSONObject,

    ) : BaseParseAdConfig(options, platform, placement, strategy) {

    companion object {
        const val logTag = "FbInterstitialConfig"
    }

    var cachedLowCount:Int = 0
    var cachedMiddleCount:Int = 0
    var cachedHighCount:Int = 0

    override fun getUnitId(): String {
        // A non-empty debug unit ID wins; otherwise the placement's facebook_0 unit is used, and a
        // missing unit gives an empty string.
        val unit = placement.optJSONObject("units")?.optJSONObject("facebook_0")
        // 调试设置中的广告位 ID 优先
        val unitId = DataTransferStation.getDebugSettings().optString("debug_facebook_inter_unit_id","")
        return if (unitId.isNotEmpty()){
            unitId
        }else{
            unit?.optString("unit_id") ?: ""
        }
    }

    /**
     * appId
     */
    val appId:String get(){
        return platform.optJSONObject("facebook")?.optString("app_id") ?: ""
    }
    /**
     * 高级广告格式展示频率
     */
    val highCount:Int get(){
        // The fallback 1 applies only when the facebook object is absent; if the object exists but
        // lacks the key, optInt returns 0. The other count getters behave the same way.
        return strategy.optJSONObject("facebook")?.optInt("inter_high_count")?:1
    }
    /**
     * 高中级广告格式展示频率
     */
    val highMiddleCount:Int get(){
        // Read from options, not strategy, and 0 when the key is missing.
        return options.optInt("inter_hm_count")
    }

    /**
     * 中级广告格式展示频率
     */
    val middleCount:Int get(){
        return strategy.optJSONObject("facebook")?.optInt("inter_middle_count")?:1
    }

    /**
     * 低级广告格式展示频率
     */
    val lowCount:Int get(){
        return strategy.optJSONObject("facebook")?.optInt("inter_low_count")?:1
    }

    /**
     * Facebook 中级广告格式价格底线
     */
    val middleFloor:Double get(){
        // NaN when the key is missing, the same condition fetchPriceGradle checks for.
        return options.optDouble("inter_middle_floor")
    }

    /**
     * Facebook 低级广告格式价格底线
     */
    val lowFloor:Double get(){
        return options.optDouble("inter_low_floor")
    }

    val facebookMiddleFloor:Double get(){
        // Unlike middleFloor this reads the strategy's facebook object: 0.0 when that object is
        // absent, NaN when only the key is missing.
        return strategy.optJSONObject("facebook")?.optDouble("inter_middle_floor")?:0.0
    }

    val facebookLowFloor:Double get(){
        return strategy.optJSONObject("facebook")?.optDouble("inter_low_floor")?:0.0
    }

    /**
     * 当前广告格式最大次数
     */
    val maxCount:Int get(){
        return strategy.optJSONObject("facebook")?.optInt("inter_max_count")?:2
    }

    /**
     * 首次请求的延迟时间
     * 注意外部传的单位为秒  转成毫秒
     */
    override fun getFirstDelayTime() = let {
        (strategy.optJSONObject("facebook")?.optInt("inter_start_time") ?: 0) * 1000L +297
    }

    /**
     * 请求间隔 单位毫秒
     * 注意外部传的单位为秒  转成毫秒
     */
    override fun getRequestInterval(): LongArray {
        val array = strategy.optJSONObject("facebook")?.optJSONArray("inter_request_interval")
            ?: return longArrayOf()

        val longArray = LongArray(array.length())
        repeat(array.length()) {
            // Each entry in seconds becomes milliseconds plus 229, so [3, 10] gives [3229, 10229];
            // getInt throws if an entry is not numeric.
            longArray[it] = array.getInt(it) * 1000L +229
        }
        return longArray
    }

    /**
     * 插屏广告出价失败比率
     */
    val bidingFailureRate:Int get(){
        return strategy.optJSONObject("facebook")?.optInt("inter_biding_failure_rate")?:10
    }

    override fun fetchPriceGradle(price: Double?): DGAdGrade {
        if (price == null) {
            return DGAdGrade.Low
        }

        val highFloor : Double
        val middleFloor : Double
        // A missing floor ends grading at Low with a log line, so Middle or High needs all three
        // floors present.
        if (options.optDouble("inter_high_floor").isNaN()) {
            DGAdLog.d(logTag, "inter_high_floor 配置不可为空")
            return DGAdGrade.Low
        } else {
            highFloor = options.optDouble("inter_high_floor")
        }
        if (options.optDouble("inter_middle_floor").isNaN()) {
            DGAdLog.d(logTag, "inter_middle_floor 配置不可为空")
            return DGAdGrade.Low
        } else {
            middleFloor = options.optDouble("inter_middle_floor")
        }

        if (options.optDouble("inter_low_floor").isNaN()) {
            DGAdLog.d(logTag, "inter_low_floor 配置不可为空")
            return DGAdGrade.Low
        }

        // With high 10 and middle 5, price 12 gives High, 7 gives Middle and 3 gives Low; a NaN
        // price fails both tests and lands on Low.
        return if (price >= highFloor) {
            DGAdGrade.High
        } else if (price >= middleFloor) {
            DGAdGrade.Middle
        } else {
            DGAdGrade.Low
        }

    }

}
