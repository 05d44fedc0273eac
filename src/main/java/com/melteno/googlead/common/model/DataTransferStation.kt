/*
 * Holds process-wide ad state in one object: debug flags, ad and context settings, debug key-value
 * settings and the default banner size.
 */
package com.melteno.googlead.common.model

import android.graphics.Point
import org.json.JSONObject

object DataTransferStation {
    // 是否开启日志
    var isLoggingEnabled = false

    // 是否使用测试广告
    var isTestAdEnabled = false

    // 是否使用测试接口
    var isUseTestUrl = false

    // 调试工具以这些名字写入上面三个开关
    @set:JvmName("writeLoggingEnabled") var loggingEnabled by ::isLoggingEnabled
    /**
     * These aliases read and write the matching is-prefixed flags. Their setters are renamed
     * because setTestAdEnabled and the like already belong to those flags.
     */
    @set:JvmName("writeTestAdEnabled") var testAdEnabled by ::isTestAdEnabled
    @set:JvmName("writeUseTestUrl") var useTestUrl by ::isUseTestUrl

    // 广告配置
    @JvmStatic
    var settings: DGAdSettings =
        DGAdSettings(
            false,
            false,
            "",
            null
        )

    // 调试配置
    val debugSettings: DebugSettings by lazy {
        // Built on first access and then kept, so written keys last for the whole process.
        DebugSettings()
    }

    /**
     * Renamed because the property already compiles to getDebugSettings.
     */
    @JvmName("debugSettingsObject")
    fun getDebugSettings(): JSONObject = debugSettings

    // 调试界面以 debugSettings[key] = value 写入
    class DebugSettings : JSONObject() {
        operator fun set(key: String, value: Any?) {
            // Android's JSONObject.put removes the key when value is null.
            put(key, value)
        }
    }

    // 上下文数据
    @JvmStatic
    var contextData: DGAdContext =
        DGAdContext(
            isHot = false,
            isBackground = false,
            isShowing = false,
            isFullBack = false,
            isSubsView = false,
            isNetworkError = false,
        )

    // 默认广告大小
    var bannerSize = Point(320, 50)
}
