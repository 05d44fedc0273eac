package com.melteno.googlead.common.model

/**
 * desc   : 广告配置
 */
data class DGAdSettings(
    // 是否开启调试
    val isDebuggerEnabled: Boolean,

    // 是否年龄受限用户
    val isAgeRestrictedUser: Boolean,

    // 国家代码
    val countryCode: String,

    // 用户ID
    val userId: String?,
)
