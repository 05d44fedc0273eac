package com.melteno.googlead.common.model

/**
 * desc   : 广告上下文状态
 */
data class DGAdContext(
    var isHot: Boolean,
    var isBackground: Boolean,
    var isShowing: Boolean,
    var isFullBack: Boolean,
    var isSubsView: Boolean,
    var isNetworkError: Boolean,
    // 宿主要求暂停广告
    var isPaused: Boolean = false,
)
