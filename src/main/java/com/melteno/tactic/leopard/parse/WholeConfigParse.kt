/*
 * Wraps one JSON configuration string and exposes its top-level sections plus per-type, per-slot
 * placement and mediation lookups. The string is parsed lazily on first access, so malformed text
 * throws from whichever getter runs first. Getters log an error and return null, or an empty
 * string for placements, when a key is missing. The placements section is read back as text and
 * re-parsed into a new JSONObject on every placement or mediation lookup.
 */
package com.melteno.tactic.leopard.parse

import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.utils.DGAdLog

import org.json.JSONArray
import org.json.JSONObject

/**
 * 解析整体配置
 */
class WholeConfigParse(val config: String) {
    // 首次使用时解析配置字符串
    private val jsonObject by lazy { JSONObject(config) }

    /**
     * Treats retry as disabled by default: missing strategy, missing strategy.max, or a missing
     * disable_auto_retry flag all give true. For example, {"strategy":{"max":{}}} yields true.
     */
    val isAutoRetryDisabled: Boolean get() {
        val strategy = getStrategy() ?: return true
        val max = strategy.optJSONObject("max") ?: run {
            DGAdLog.e(TAG, "配置错误：strategy max is null")
            return true
        }
        return max.optBoolean("disable_auto_retry", true)
    }

    fun getOptions(): JSONObject? {
        return jsonObject.optJSONObject("options") ?: run {
            DGAdLog.e(TAG, "配置错误：options is null")
            null
        }
    }

    fun getPlacements(): String {
        // optString turns an object value into its JSON text; a missing key or an empty value is
        // logged and returned as "".
        return jsonObject.optString("placements", "").takeIf {
            it.isNotEmpty()
        } ?: run {
            DGAdLog.e(TAG, "配置错误：placements is null")
            ""
        }
    }

    fun getPlatform(): JSONObject? {
        return jsonObject.optJSONObject("platform") ?: run {
            DGAdLog.e(TAG, "配置错误：platform is null")
            null
        }
    }

    val platforms: JSONArray? get() {
        return jsonObject.optJSONArray("platforms") ?: run {
            DGAdLog.e(TAG, "配置错误：platforms is null")
            null
        }
    }

    fun getStrategy(): JSONObject? {
        return jsonObject.optJSONObject("strategy") ?: run {
            DGAdLog.e(TAG, "配置错误：strategy is null")
            null
        }
    }

    /**
     * Returns null when platform or platform.amazon is missing; a missing app_id comes back from
     * optString as an empty string.
     */
    val amazonAppId: String? get() {
        val platform = getPlatform() ?: return null
        val amazon = platform.optJSONObject("amazon") ?: run {
            DGAdLog.e(TAG, "配置错误：platform amazon is null")
            return null
        }
        return amazon.optString("app_id") ?: run {
            DGAdLog.e(TAG, "配置错误：amazon appId is null")
            null
        }
    }

    /**
     * Looks up the array named by dgAdType.typeName inside placements and checks that index
     * sequence holds a value. For example, with {"interstitial":[{}]}, sequence 0 gives true and
     * sequence 1 gives false.
     */
    fun isPlacementConfigured(sequence: Int, dgAdType: DGAdType): Boolean {
        if (getPlacements() == "") {
            return false
        }
        val jsonObject = JSONObject(getPlacements())
        val jsonArray = jsonObject.optJSONArray(dgAdType.typeName) ?: return false
        return jsonArray.opt(sequence) != null
    }

    /**
     * 获取广告位置的配置
     * @param sequence 广告位的序列（序列从0开始，比如 interstitial 可以设置多个广告位）
     * @param dgAdType 广告类型
     */
    fun getPlacementConfig(sequence: Int, dgAdType: DGAdType): JSONObject? {
        if (!isPlacementConfigured(sequence, dgAdType)) {
            return null
        }
        val jsonObject = JSONObject(getPlacements())
        val jsonArray = jsonObject.optJSONArray(dgAdType.typeName) ?: return null
        // optJSONObject gives null when the slot holds a non-object value, even though
        // isPlacementConfigured accepted it.
        return jsonArray.optJSONObject(sequence)
    }

    /**
     * 获取广告位置的中介配置
     * @param sequence 广告位的序列（序列从0开始，比如 interstitial 可以设置多个广告位）
     * @param dgAdType 广告类型
     */
    fun getMediations(sequence: Int, dgAdType: DGAdType): JSONArray? {
        // Returns null when the slot or its mediations array is missing; only the missing array is
        // logged here.
        val placement = getPlacementConfig(sequence, dgAdType) ?: return null
        return placement.optJSONArray("mediations") ?: run {
            DGAdLog.e(TAG, "配置错误：mediation is null")
            return null
        }
    }

    companion object {
        const val TAG = "WholeConfigParse"
    }
}
