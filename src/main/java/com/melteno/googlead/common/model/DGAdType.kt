/*
 * Ad formats the host asks for; of these only Interstitial and RewardedVideo answer true to
 * isFullScreenAd.
 */
package com.melteno.googlead.common.model

/**
 * desc   : 广告类型，typeName 为配置中 placements 的键
 */
enum class DGAdType(val typeName: String) {
    Banner("banner"),
    Interstitial("interstitial"),
    RewardedVideo("rewarded_video"),
    Native("native"),
    Unknown("unknown");

    // 是否全屏广告
    fun isFullScreenAd(): Boolean {
        return this == Interstitial || this == RewardedVideo
    }
}
