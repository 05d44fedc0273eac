/*
 * Base for one mediation's strategy for one ad format: loaded ads sit in a waterfall cache and a
 * bidding cache, and each query picks from them. An entry is available while used is false and its
 * platform passes the mask; the best is the highest sortPrice. Subclasses load, push and remove
 * entries and space retries with fetchTime and retryAttempt.
 */
package com.melteno.googlead.common.model

import kotlin.math.min

/**
 * desc   : 单个中介单个广告格式的策略基类，持有瀑布流缓存与 bidding 缓存
 */
abstract class BaseStrategy<T> {
    // 加载计时器，首次延时 firstDelayTime，之后由 fetchTime 决定
    var dgAdTimer: DGAdTimer? = null

    // 连续失败次数
    var retryAttempt: Int = 0

    // 瀑布流缓存
    val adCacheList: MutableList<AdCacheData<T>> = mutableListOf()

    // bidding 缓存，按加入顺序
    val adBiddingCacheList: MutableList<AdCacheData<T>> = mutableListOf()

    /**
     * 一条缓存广告
     * @param score 原始价格
     * @param source 中介渠道
     * @param ratio 渠道系数
     * @param finalPrice 排序价格 = score * ratio
     */
    class AdCacheData<T>(
        val ad: T,
        var grade: DGAdGrade,
        val platform: DGAdPlatform,
        var used: Boolean = false,
        score: Double,
        val source: DGAdMedian,
        val ratio: Double,
        finalPrice: Double,
    ) {
        // Only sortPrice takes part in picking an ad; realPrice just carries the raw price along.
        var realPrice: Double = score
        var sortPrice: Double = finalPrice
    }

    // 取出可展示的最高价广告（不移除）
    fun fetchShowAd(adPlatform: Long?): AdCacheData<T>? = best(adCacheList, adPlatform)

    /**
     * Picks over the bidding cache alone; like fetchShowAd it neither removes nor marks the entry
     * as used.
     */
    fun fetchBiddingShowAd(adPlatform: Long?): AdCacheData<T>? = best(adBiddingCacheList, adPlatform)

    // 两个缓存中排序价格最高的广告
    fun getBestStrategy(adPlatform: Long?): AdCacheData<T>? = best(adCacheList + adBiddingCacheList, adPlatform)

    fun pushAd(adCacheData: AdCacheData<T>) {
        adCacheList.add(adCacheData)
    }

    fun pushBiddingAd(adCacheData: AdCacheData<T>) {
        adBiddingCacheList.add(adCacheData)
    }

    fun removeAd(ad: T?) {
        // Matches by reference, so only entries holding this very ad object are removed.
        adCacheList.removeAll { it.ad === ad }
    }

    fun removeBiddingAd(ad: T?) {
        adBiddingCacheList.removeAll { it.ad === ad }
    }

    // 连续失败越多，间隔越靠后，超出后取最后一个
    fun fetchTime(retryAttempt: Int, requestInterval: LongArray): Long {
        // The debug switch replaces the whole table with one minute for every attempt.
        if (DataTransferStation.debugSettings.optBoolean("isDebugUseOneMinute")) {
            return 60 * 1000L
        }
        // Example: intervals [10000, 30000, 60000] and retryAttempt 5 give index min(5, 2) = 2, so
        // 60000; requestInterval must hold at least one value.
        return requestInterval[min(retryAttempt, requestInterval.size - 1)]
    }

    fun isBiddingEmpty(): Boolean = adBiddingCacheList.isEmpty()

    open fun isAdReady(grades: Long?, platforms: Long?): Boolean = countAd(grades, platforms) > 0

    open fun countAd(grades: Long? = null, platforms: Long? = null): Int {
        return (adCacheList + adBiddingCacheList).count {
            // Example: grades 0x003 counts High and Middle entries but not Low; Unknown entries
            // hit no mask, and a null grades counts every available entry.
            available(it, platforms) && (grades == null || it.grade.isHit(grades))
        }
    }

    open fun load() {
    }

    abstract fun pause()

    abstract fun resume()

    abstract fun showAd(token: String, adPlatform: Long?): Boolean

    // 永久停止：停掉计时器并清空缓存
    open fun disableAd() {
        dgAdTimer?.stop()
        dgAdTimer = null
        adCacheList.clear()
        adBiddingCacheList.clear()
    }

    open fun hideBanner() {
    }

    open fun setBannerPosition(isTop: Boolean) {
    }

    private fun available(data: AdCacheData<T>, adPlatform: Long?): Boolean {
        return !data.used && (adPlatform == null || data.platform.isHit(adPlatform))
    }

    // 同价时取先加入的
    private fun best(list: List<AdCacheData<T>>, adPlatform: Long?): AdCacheData<T>? {
        var result: AdCacheData<T>? = null
        for (data in list) {
            // Strict > keeps the first-added of equal prices, so in getBestStrategy, which lists
            // the waterfall before bidding, a waterfall entry wins a tie.
            if (available(data, adPlatform) && (result == null || data.sortPrice > result.sortPrice)) {
                result = data
            }
        }
        return result
    }
}
