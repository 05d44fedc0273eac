/*
 * Reads Admob rewarded-video settings from the placement, strategy and options JSON to meet the
 * BaseParseAdConfig contract. The unit id is a debug override when one is set, or else
 * placement.units.admob_0.unit_id. Request intervals and the start delay come from the strategy's
 * "admob" block under the rv_ keys, as milliseconds plus a fixed offset. fetchPriceGradle grades a
 * price against the rv_*_floor values in options.
 */
package com.melteno.strategy_admob.parse

import com.melteno.googlead.common.model.BaseParseAdConfig
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdLog

import org.json.JSONObject

class AdmobRewardVideoParseAdConfig(
    val options: JSONObject,
    platform: JSONObject,
    private val placement: JSONObject,
    val strategy: JSONObject
) : BaseParseAdConfig(options, platform, placement, strategy) {

    override fun getUnitId(): String {
            // A debug unit id overrides the configured one
            val debugUnitId =
                DataTransferStation.debugSettings.optString(
                    "debug_admob_reward_unit_id",
                    ""
                )
            if (debugUnitId.isNotEmpty()) {
                return debugUnitId
            }
            // The result is an empty string when units, admob_0 or unit_id is absent.
            return placement.optJSONObject("units")
                ?.optJSONObject(
                    "admob_0"
                )
                ?.optString(
                    "unit_id"
                ) ?:
            ""
        }

    /**
     * Each value is in seconds. For example, [20] becomes [20163] ms. Without the admob block or
     * the rv_request_interval array the result is empty, and a non-numeric element makes getInt
     * throw.
     */
    override fun getRequestInterval(): LongArray {
            val intervals =
                strategy.optJSONObject("admob")
                    ?.optJSONArray(
                        "rv_request_interval"
                    )
            if (intervals == null) {
                return longArrayOf()
            }
            val result = LongArray(intervals.length())
            for (i in 0 until intervals.length()) {
                result[i] = intervals.getInt(i).toLong() * 1000 + 163
            }
            return result
        }

    override fun getFirstDelayTime(): Long {
            val delay =
                strategy.optJSONObject("admob")
                    ?.optInt(
                        "rv_start_time"
                    )
            // This branch runs only when the admob block is absent. A missing rv_start_time gives
            // optInt's 0 and a result of 701 ms. A value of 5 yields 5701.
            if (delay == null) {
                DGAdLog.e(
                    "AdmobRewardVideoConfig",
                    "配置错误：admob inter_start_time is null"
                )
                return 0
            }
            return delay.toLong() * 1000 + 701
        }

    /**
     * A null price gives Low, and so does any rv floor that optDouble reads as NaN because it is
     * missing or not a number.
     */
    override fun fetchPriceGradle(price: Double?): DGAdGrade {
        price?.let {
            val rvHighFloor =
                options.optDouble(
                    "rv_high_floor"
                )
            if (rvHighFloor.isNaN()) {
                DGAdLog.d(
                    "AdmobRewardVideoConfig",
                    "rv_high_floor 配置不可为空"
                )
                return DGAdGrade.Low
            }

            val rvMiddleFloor =
                options.optDouble(
                    "rv_middle_floor"
                )
            if (rvMiddleFloor.isNaN()) {
                DGAdLog.d(
                    "AdmobRewardVideoConfig",
                    "rv_middle_floor 配置不可为空"
                )
                return DGAdGrade.Low
            }

            val rvLowFloor =
                options.optDouble(
                    "rv_low_floor"
                )
            if (rvLowFloor.isNaN()) {
                DGAdLog.d(
                    "AdmobRewardVideoConfig",
                    "rv_low_floor 配置不可为空"
                )
                return DGAdGrade.Low
            }
            return when {
                // Checks go top-down, so with rv_high_floor 8.0 and rv_middle_floor 3.0, a price
                // of 8.0 is High, 3.0 is Middle and 2.9 is Low.
                it >= rvHighFloor -> DGAdGrade.High
                it >= rvMiddleFloor -> DGAdGrade.Middle
                else -> DGAdGrade.Low
            }
        }
        ?: run {
            return DGAdGrade.Low
        }
    }

    companion object
}
