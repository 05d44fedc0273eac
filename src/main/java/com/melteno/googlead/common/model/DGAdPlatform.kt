/*
 * Gives each ad platform its own power-of-two bit, with Unknown at zero, so a set of platforms
 * fits in one Long mask that isHit tests.
 */
package com.melteno.googlead.common.model

/**
 * desc   : 支持的广告平台列表
 */
enum class DGAdPlatform(val value: Long) {
    /**
     * 0
     */
    Unknown(0x000),

    /**
     * 1
     */
    Admob(0x001),

    /**
     * 2
     */
    Facebook(0x002),

    /**
     * 4
     */
    GoogleAdManager(0x004),

    /**
     * 8
     */
    Amazon(0x008),

    /**
     * 16
     */
    Unity(0x010),

    /**
     * 32
     */
    Chartboost(0x020),

    /**
     * 64
     */
    Fyber(0x040),

    /**
     * 128
     */
    Vungle(0x080),

    /**
     * 256
     */
    Adcolony(0x100),

    /**
     * 512
     */
    Pangle(0x200),

    /**
     * 1024
     */
    IronSource(0x400),

    /**
     * 2048
     */
    AppLovin(0x800),

    /**
     * 4096
     */
    Mintegral(0x00001000),

    /**
     * 8192
     */
    Tapjoy(0x00002000),

    /**
     * 16384
     */
    InMobi(0x00004000),

    /**
     * 32768
     */
    Verve(0x00008000),

    /**
     * 65536
     */
    Smaato(0x00010000),

    /**
     * 131072
     */
    PubMatic(0x00020000),

    /**
     * 262144
     */
    Yandex(0x00040000),

    /**
     * 524288
     */
    BigoAds(0x00080000),

    /**
     * 1048576
     */
    Bidmachine(0x00100000);

    // 检查广告平台
    fun isGoogleAd(): Boolean {
        // Only the two Google sources count; every other platform, Unknown included, gives false.
        return this == Admob || this == GoogleAdManager
    }

    // DGAdPlatform 是否命中Mask值
    fun isHit(value: Long): Boolean {
        // Bitwise test: mask 0x005 hits Admob (0x001) and GoogleAdManager (0x004) but not Facebook
        // (0x002); Unknown never hits because its value is zero.
        return value and this.value != 0L
    }
}
