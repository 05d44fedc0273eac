package com.melteno.googlead.common.model

/**
 * desc   : 隐私设置
 */
object DGPrivacySettings {
    // CCPA 不出售数据
    var isDoNotSell = false

    // 同意 GDPR
    var isAgreeGDPR = false

    @JvmName("agreeGDPR")
    fun isAgreeGDPR(): Boolean = isAgreeGDPR
}
