package com.melteno.googlead.common.model

/**
 * desc   : 广告中介（名称与配置中的 mediations 一致）
 */
enum class DGAdMedian {
    Admob,
    Max,
    Facebook
}
