package com.melteno.googlead.common.model

import android.os.Bundle

/**
 * desc   : 广告信息类
 */
data class DGAdInfo(
    // 广告平台
    var platform: DGAdPlatform? = null,

    // 广告类型
    var adType: DGAdType? = null,

    // 广告级别
    var adGrade: DGAdGrade? = null,

    // 价值
    var ecpm: Double? = null,

    // 收益
    var revenue: Double? = null,

    // 收益精确度
    var revenuePrecision: String? = null,

    // 货币
    var currency: String? = null,

    // 响应ID
    var responseId: String? = null,

    // 广告位ID
    var unitId: String? = null,

    // 网络广告ID
    var networkUnitId: String? = null,

    // 广告中介
    var adMedian: DGAdMedian? = null,

    // Token
    var token: String? = null,

    // 交易ID
    var transactionId: String? = null,

    // 响应额外信息
    var responseExtras: Bundle? = null,

    var isSubs: Boolean = false,
)
