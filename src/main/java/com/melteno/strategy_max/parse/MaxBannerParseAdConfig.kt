/*
 * Reads MAX banner settings from the placement JSON, taking the unit id and Amazon ids from
 * units.max_0. A debug unit id can replace the configured unit id. Banners report an empty request
 * schedule and zero first delay, and grade every price as Unknown.
 */
package com.melteno.strategy_max.parse

import com.melteno.googlead.common.model.BaseParseAdConfig
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DataTransferStation
import org.json.JSONObject

class MaxBannerParseAdConfig(options: JSONObject,
                             platform: JSONObject,
                             placement: JSONObject,
                             strategy: JSONObject
) : BaseParseAdConfig(options, platform, placement, strategy) {

    private val maxPlacement = placement

    /**
     * A missing units or max_0 object gives "" through the elvis fallback, and a missing key gives
     * "" from optString itself.
     */
    val amazonUnitId: String
        get() {
            return maxPlacement.optJSONObject("units")?.optJSONObject("max_0")
                ?.optString("amazon_unit_id") ?: ""
        }

    val amazonPadUnitId: String
        get() {
            return maxPlacement.optJSONObject("units")?.optJSONObject("max_0")
                ?.optString("amazon_pad_unit_id") ?: ""
        }

    override fun getUnitId(): String {
        val bannerUnitId = maxPlacement.optJSONObject("units")?.optJSONObject("max_0")
                ?.optString("unit_id") ?: ""

        // A non-empty debug_max_banner_unit_id from the debug settings wins over the placement's
        // unit_id.
        val debugBannerUnitId = DataTransferStation.getDebugSettings().optString("debug_max_banner_unit_id", "")
        if (debugBannerUnitId.isNotEmpty()) {
            return debugBannerUnitId
        }

        return bannerUnitId
    }

    override fun getRequestInterval() = longArrayOf()

    override fun getFirstDelayTime() = 0L

    override fun fetchPriceGradle(price: Double?): DGAdGrade {
        return DGAdGrade.Unknown
    }

}
