/*
 * Mirrors the interstitial parser for rewarded video, reading "rv_"-prefixed keys from the same
 * four JSON objects and re-reading them on every getter call. Strategy values in seconds become
 * milliseconds with a fixed offset: an rv_start_time of 5 gives 5101. fetchPriceGradle grades a
 * price against options floors, falling back to Low whenever a floor is absent.
 */
package com.melteno.strategy_facebook.parse

import com.melteno.googlead.common.model.BaseParseAdConfig
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdLog

import org.json.JSONObject

class FacebookRewardVideoParseAdConfig(
    val options: JSONObject,
    val platform: JSONObject,
    val placement: JSONObject,
    val strategy: JSONObject,

): BaseParseAdConfig(options,platform,placement,strategy) {

    companion object {
        const val logTag = "FbRewardVideoConfig"
    }

    var cachedLowCount:Int = 0
    var cachedMiddleCount:Int = 0
    var cachedHighCount:Int = 0
    override fun getUnitId(): String {
        // The debug settings' reward unit ID, when non-empty, overrides the placement's facebook_0
        // unit; with neither, the result is an empty string.
        val unit = placement.optJSONObject("units")?.optJSONObject("facebook_0")
        // 调试设置中的广告位 ID 优先
        val unitId = DataTransferStation.getDebugSettings().optString("debug_facebook_reward_unit_id","")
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
        // Returns 1 only if the facebook object itself is missing; a missing rv_high_count inside
        // it gives 0, as with the other counts.
        return strategy.optJSONObject("facebook")?.optInt("rv_high_count")?:1
    }

    /**
     * 高中级广告格式展示频率
     */
    val highMiddleCount:Int get(){
        // Taken from options, and 0 when absent.
        return options.optInt("rv_hm_count")
    }

    /**
     * 中级广告格式展示频率
     */
    val middleCount:Int get(){
        return strategy.optJSONObject("facebook")?.optInt("rv_middle_count")?:1
    }

    /**
     * 低级广告格式展示频率
     */
    val lowCount:Int get(){
        return strategy.optJSONObject("facebook")?.optInt("rv_low_count")?:1
    }

    /**
     * Facebook 中级广告格式价格底线
     */
    val middleFloor:Double get(){
        // optDouble yields NaN for a missing key, so callers see NaN rather than a default.
        return options.optDouble("rv_middle_floor")
    }

    /**
     * Facebook 低级广告格式价格底线
     */
    val lowFloor:Double get(){
        return options.optDouble("rv_low_floor")
    }

    val facebookMiddleFloor:Double get(){
        // Comes from strategy rather than options; 0.0 if the facebook object is missing, NaN if
        // only the key is.
        return strategy.optJSONObject("facebook")?.optDouble("rv_middle_floor")?:0.0
    }

    val facebookLowFloor:Double get(){
        return strategy.optJSONObject("facebook")?.optDouble("rv_low_floor")?:0.0
    }
    /**
     * 当前广告格式最大次数
     */
    val maxCount:Int get(){
        // Defaults to 2 only when the facebook object is absent; a missing key inside gives 0.
        return strategy.optJSONObject("facebook")?.optInt("rv_max_count") ?: 2
    }

    /**
     * 首次请求的延迟时间
     * 注意外部传的单位为秒  转成毫秒
     */
    override fun getFirstDelayTime() = let {
        (strategy.optJSONObject("facebook")?.optInt("rv_start_time") ?: 0) * 1000L +101
    }

    /**
     * 请求间隔 单位毫秒
     * 注意外部传的单位为秒  转成毫秒
     */
    override fun getRequestInterval(): LongArray {
        val array = strategy.optJSONObject("facebook")?.optJSONArray("rv_request_interval")
            ?: return longArrayOf()

        val longArray = LongArray(array.length())
        repeat(array.length()) {
            // Seconds become milliseconds plus 311, so an rv_request_interval of [2, 5] gives
            // [2311, 5311]; a non-numeric entry makes getInt throw.
            longArray[it] = array.getInt(it)* 1000L +311
        }
        return longArray
    }

    /**
     * 激励视频广告出价失败比率
     */
    val bidingFailureRate:Int get(){
        return strategy.optJSONObject("facebook")?.optInt("rv_biding_failure_rate") ?: 10
    }

    /**
     * 根据平台返回的 price 返回自身分层
     * @param price Double? 金额
     * @return DGAdGrade
     */
    override fun fetchPriceGradle(price: Double?): DGAdGrade {
        if (price == null) {
            return DGAdGrade.Low
        }

        val highFloor : Double
        val middleFloor : Double
        // Each floor is checked in turn, and the first missing one logs and returns Low before any
        // comparison.
        if (options.optDouble("rv_high_floor").isNaN()) {
            DGAdLog.d(logTag, "rv_high_floor 配置不可为空")
            return DGAdGrade.Low
        } else {
            highFloor = options.optDouble("rv_high_floor")
        }
        if (options.optDouble("rv_middle_floor").isNaN()) {
            DGAdLog.d(logTag, "rv_middle_floor 配置不可为空")
            return DGAdGrade.Low
        } else {
            middleFloor = options.optDouble("rv_middle_floor")
        }


        if (options.optDouble("rv_low_floor").isNaN()) {
            DGAdLog.d(logTag, "rv_low_floor 配置不可为空")
            return DGAdGrade.Low
        }

        // With high 8 and middle 4, price 8 is High, 4.5 is Middle and 1 is Low.
        return if (price >= highFloor) {
            DGAdGrade.High
        } else if (price >= middleFloor) {
            DGAdGrade.Middle
        } else {
            DGAdGrade.Low
        }
    }
}
