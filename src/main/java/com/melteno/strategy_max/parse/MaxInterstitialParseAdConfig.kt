/*
 * Parses MAX interstitial settings: start time, request intervals and the max count come from the
 * strategy's "max" object, floors and hm count from options, and unit ids from placement
 * units.max_0. Times configured in seconds are returned as milliseconds with a fixed offset added.
 * fetchPriceGradle ranks a price against the floors as High, Middle or Low.
 */
package com.melteno.strategy_max.parse

import android.text.TextUtils
import com.melteno.googlead.common.model.BaseParseAdConfig
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdLog
import org.json.JSONObject

class MaxInterstitialParseAdConfig(options: JSONObject,
                                   platform: JSONObject,
                                   placement: JSONObject,
                                   strategy: JSONObject
) : BaseParseAdConfig(options, platform, placement, strategy) {

    companion object {
        const val TAG = "MaxInterstitialConfig"
    }

    private val maxOptions = options
    private val maxPlacement = placement
    private val maxStrategy = strategy

    val isVideoFormat = true

    /**
     * optInt returns 0 when inter_hm_count is absent.
     */
    val interHmCount: Int
        get() {
            return maxOptions.optInt("inter_hm_count")
        }

    val interMaxCount: Int
        get() {
            // The fallback 2 applies only when the "max" object is missing; if the object exists
            // but lacks inter_max_count, optInt returns 0.
            return maxStrategy.optJSONObject("max")?.optInt("inter_max_count")?: 2
        }

    /**
     * inter_start_time(s)
     */
    override fun getFirstDelayTime(): Long {
        val maxObject = maxStrategy.optJSONObject("max")
        // A missing "max" object is only logged, and the start time then counts as 0.
        if (maxObject == null) {
            DGAdLog.e(TAG, "配置问题：strategy max is null")
        }
        val startTime = maxObject?.optInt("inter_start_time")?: 0
        // Seconds become milliseconds plus 597: inter_start_time 10 gives 10597, and a missing
        // value gives 597.
        return (startTime * 1000L) + 597
    }

    /**
     * inter_request_interval(s)
     */
    override fun getRequestInterval(): LongArray {
        val array = maxStrategy.optJSONObject("max")?.optJSONArray("inter_request_interval")
        if (array != null) {
            val longArray = LongArray(array.length())
            for (i in longArray.indices) {
                // Each entry becomes milliseconds plus 157, so [30, 60] gives [30157, 60157]; an
                // entry that cannot be read as a number throws JSONException.
                longArray[i] = (array.getInt(i) * 1000L) + 157
            }
            return longArray
        } else {
            return longArrayOf()
        }
    }

    override fun getUnitId(): String {
        val interUnitId = maxPlacement.optJSONObject("units")?.optJSONObject("max_0")
            ?.optString("unit_id") ?: ""

        // A non-empty debug_max_inter_unit_id takes precedence over the placement's unit_id.
        val debugInterUnitId = DataTransferStation.getDebugSettings().optString("debug_max_inter_unit_id", "")
        if (debugInterUnitId.isNotEmpty()) {
            return debugInterUnitId
        }

        return interUnitId
    }

    val amazonUnitId: String
        get() {
            val unitId = maxPlacement.optJSONObject("units")?.optJSONObject("max_0")
                    ?.optString("amazon_unit_id") ?: ""
            return if (TextUtils.isEmpty(unitId)) "" else unitId
        }

    override fun fetchPriceGradle(price: Double?): DGAdGrade {
        return if (price != null) {
            // optDouble gives NaN when a floor is missing or not numeric; any such floor logs an
            // error and returns Low before the price is compared.
            val highECPM = maxOptions.optDouble("inter_high_floor")
            if (highECPM.isNaN()) {
                DGAdLog.e(TAG, "inter_high_floor 配置不可为空")
                return DGAdGrade.Low
            }
            val middleECPM = maxOptions.optDouble("inter_middle_floor")
            if (middleECPM.isNaN()) {
                DGAdLog.e(TAG, "inter_middle_floor 配置不可为空")
                return DGAdGrade.Low
            }
            val lowECPM = maxOptions.optDouble("inter_low_floor")
            if (lowECPM.isNaN()) {
                DGAdLog.e(TAG, "inter_low_floor 配置不可为空")
                return DGAdGrade.Low
            }

            // Both bounds are inclusive: with a high floor of 10 and a middle floor of 5, a price
            // of 10 is High, 5 is Middle and 4.99 is Low.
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
