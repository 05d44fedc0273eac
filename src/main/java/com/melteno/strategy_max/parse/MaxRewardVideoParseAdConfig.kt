/*
 * Parses MAX rewarded-video settings the same way as the interstitial config but with rv_ keys:
 * start time and request intervals come from the strategy's "max" object, floors and rv_hm_count
 * from options, and unit ids from placement units.max_0. Returned times are milliseconds with
 * fixed offsets added, and fetchPriceGradle maps a price to High, Middle or Low.
 */
package com.melteno.strategy_max.parse

import android.text.TextUtils
import com.melteno.googlead.common.model.BaseParseAdConfig
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdLog
import org.json.JSONObject

class MaxRewardVideoParseAdConfig(options: JSONObject,
                                  platform: JSONObject,
                                  placement: JSONObject,
                                  strategy: JSONObject
) : BaseParseAdConfig(options, platform, placement, strategy) {

    companion object {
        const val TAG = "MaxRewardVideoConfig"
    }

    private val maxOptions = options
    private val maxPlacement = placement
    private val maxStrategy = strategy

    val isVideoFormat = true

    val amazonUnitId: String
        get() {
            val unitId = maxPlacement.optJSONObject("units")?.optJSONObject("max_0")
                    ?.optString("amazon_unit_id") ?: ""
            return if (TextUtils.isEmpty(unitId)) "" else unitId
        }

    /**
     * optInt returns 0 when rv_hm_count is absent.
     */
    val rvHmCount: Int
        get() {
            return maxOptions.optInt("rv_hm_count")
        }

    /**
     * rv_start_time(s)
     */
    override fun getFirstDelayTime(): Long {
        val maxObject = maxStrategy.optJSONObject("max")
        // A missing "max" object is only logged, and the start time then counts as 0.
        if (maxObject == null) {
            DGAdLog.e(TAG, "配置问题：strategy max is null")
        }
        val startTime = maxObject?.optInt("rv_start_time")?: 0
        // rv_start_time 5 gives 5407 milliseconds, and a missing value gives 407.
        return (startTime * 1000L) + 407
    }

    /**
     * rv_request_interval(s)
     */
    override fun getRequestInterval(): LongArray {
        val array = maxStrategy.optJSONObject("max")?.optJSONArray("rv_request_interval")
        if (array != null) {
            val longArray = LongArray(array.length())
            for (i in longArray.indices) {
                // Each entry becomes milliseconds plus 277, so [20, 40] gives [20277, 40277]; an
                // entry that cannot be read as a number throws JSONException.
                longArray[i] = (array.getInt(i) * 1000L) + 277
            }
            return longArray
        } else {
            return longArrayOf()
        }
    }

    override fun getUnitId(): String {
        val rewardUnitId = maxPlacement.optJSONObject("units")?.optJSONObject("max_0")
            ?.optString("unit_id") ?: ""

        // A non-empty debug_max_reward_unit_id takes precedence over the placement's unit_id.
        val debugRewardUnitId = DataTransferStation.getDebugSettings().optString("debug_max_reward_unit_id", "")
        if (debugRewardUnitId.isNotEmpty()) {
            return debugRewardUnitId
        }

        return rewardUnitId;
    }

    override fun fetchPriceGradle(price: Double?): DGAdGrade {
        return if (price != null) {
            // optDouble gives NaN for a missing or non-numeric floor; any such rv floor logs an
            // error and returns Low before the price is compared.
            val highECPM = maxOptions.optDouble("rv_high_floor")
            if (highECPM.isNaN()) {
                DGAdLog.e(TAG, "rv_high_floor 配置不可为空")
                return DGAdGrade.Low
            }
            val middleECPM = maxOptions.optDouble("rv_middle_floor")
            if (middleECPM.isNaN()) {
                DGAdLog.e(TAG, "rv_middle_floor 配置不可为空")
                return DGAdGrade.Low
            }
            val lowECPM = maxOptions.optDouble("rv_low_floor")
            if (lowECPM.isNaN()) {
                DGAdLog.e(TAG, "rv_low_floor 配置不可为空")
                return DGAdGrade.Low
            }
            // Both bounds are inclusive: with a high floor of 8 and a middle floor of 3, a price
            // of 8 is High, 3 is Middle and 2.5 is Low.
            if (price >= highECPM) {
                DGAdGrade.High
            } else if (price >= middleECPM) {
                DGAdGrade.Middle
            } else {
                DGAdGrade.Low
            }
        } else {
            DGAdGrade.Low //低价
        }
    }

}
