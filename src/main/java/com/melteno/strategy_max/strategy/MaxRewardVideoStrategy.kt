/*
 * Loads and caches AppLovin MAX rewarded video ads on a timer and shows them on request. The timer
 * fires first; it either asks Amazon for a bid, or loads MAX directly. On success, the Amazon
 * result is attached to the MAX ad before loading, and on failure the error is attached instead.
 * MyMaxRewardedAdListener grades each loaded ad by price and pushes it into the inherited cache
 * that showAd draws from. It also keeps the externally supplied high-or-middle counter in step
 * with what is cached. Closing, failing or showing an ad feeds back into load(), so the cycle
 * repeats with retry delays.
 */
package com.melteno.strategy_max.strategy

import android.app.Activity
import android.text.TextUtils
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdTimer
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdUtil
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.DebugStartData
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.strategy_max.MaxHelper
import com.melteno.strategy_max.parse.MaxRewardVideoParseAdConfig
import com.melteno.strategy_max.utils.DGAdInfoFactory
import com.melteno.strategy_max.utils.DGGoogleAdMaxAdapter
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts cached high- or middle-grade ads in highOrMiddleNumber, which the caller passes in, so
 * anyone else holding that counter sees the same count and is capped by rvHmCount.
 */
class MaxRewardVideoStrategy(
    private val activity: Activity,
    private val adConfig: MaxRewardVideoParseAdConfig,
    private val highOrMiddleNumber: AtomicInteger
) : BaseStrategy<MaxRewardedAd>() {

    /**
     * Remembered so that load(), which restarts the timer, can immediately pause it again while
     * paused; the ad then waits until resume().
     */
    private var isPaused = false

    /**
     * An empty value makes requestAmazonBid return false, so the timer goes straight to loadAd.
     */
    val amazonUnitId by lazy { adConfig.amazonUnitId }

    private val isVideoFormat by lazy { adConfig.isVideoFormat }

    companion object {
        private const val logTag = "RewardVideo-MaxStrategy"
    }

    private val unitId by lazy {
        adConfig.unitId
    }

    /**
     * Created once in load() and reused; every cache entry this strategy pushes wraps this same
     * instance.
     */
    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Set in onAdDisplayed and cleared on hide or display failure; loadAd refuses to start while
     * it is true.
     */
    private var isShowing = false
    /**
     * True from loadAd until onAdLoaded or onAdLoadFailed; canLoad rejects new loads meanwhile.
     */
    private var isLoading = false
    /**
     * The entry picked by the last showAd; clearCurrentAd removes it from the cache and nulls it.
     */
    private var adCacheData: AdCacheData<MaxRewardedAd>? = null

    /**
     * Kept from showAd so every DGAdInfo built by toAdInfo during that display carries it.
     */
    private var token: String = ""

    /**
     * Filled only by the Google paid event for admob/adsense networks; attachPaidListener resets
     * both fields to 0.0 and "USD" on each load.
     */
    private var revenue: Double = 0.0
    private var currencyCode: String = "USD"

    /**
     * The debug record for the current load attempt; onAdLoaded flips its success flag.
     */
    private var startData: DebugStartData? = null

    fun getAdUnitId(): String {
        return unitId
    }

    /**
     * The timer callback is posted to the main thread, where MAX loading is started.
     */
    init {
        dgAdTimer = DGAdTimer()
        dgAdTimer?.setDGAdTimerListener(object : DGAdTimer.DGAdTimerListener {
            override fun onTimerResult() {
                DGAdHandler.postInMain {
                    // 未成功调用亚马逊
                    if (!requestAmazonBid()) {
                        loadAd()
                    }
                }
            }
        })
        // The first run waits firstDelayTime; scheduleReload later overwrites this with retry or
        // zero delays.
        dgAdTimer?.setTime(adConfig.firstDelayTime)
    }

    /**
     * Guards run in order: SDK initialised, request interval configured, cap and in-flight check.
     * Only then is the timer started; the actual ad request happens when it fires.
     */
    override fun load() {
        if (!MaxHelper.isMaxInit()) {
            DGAdLog.e(logTag, "Max 未初始化成功")
            return
        }
        if (adConfig.requestInterval.isEmpty()) {
            DGAdLog.e(logTag, "Max 请求间隔为未配置")
            DGAdHandler.onException("Max 请求间隔为未配置")
            return
        }
        DGAdLog.d(logTag, "开始加载Max RewardVideo：${getAdUnitId()}")
        if (!canLoad()) {
            return
        }
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(getAdUnitId(), activity)
        }
        // If the strategy is paused, the timer is started and then paused at once, so no request
        // fires until resume().
        dgAdTimer?.start()
        if (isPaused) {
            dgAdTimer?.pause()
        }
    }

    override fun pause() {
        isPaused = true
        DGAdLog.d(logTag, "Max RewardVideo暂停")
        dgAdTimer?.pause()
    }

    override fun resume() {
        isPaused = false
        dgAdTimer?.resume()
        DGAdLog.d(logTag, "Max RewardVideo恢复")
    }

    /**
     * Returns false when the cache is empty or fetchShowAd finds nothing for adPlatform; otherwise
     * it marks the entry used and shows it.
     */
    override fun showAd(token: String, adPlatform: Long?): Boolean {
        this.token = token
        if (adCacheList.isEmpty()) return false
        adCacheData = fetchShowAd(adPlatform)
        if (null == adCacheData) return false
        adCacheData?.used = true
        adCacheData?.ad?.showAd()
        return true
    }

    /**
     * Refuses when the shared high-or-middle count has reached rvHmCount, unless the debug flag
     * lifts that rule, and also while a load is in flight.
     */
    private fun canLoad(): Boolean {
        if (highOrMiddleNumber.get() >= adConfig.rvHmCount
            && !DataTransferStation.debugSettings.optBoolean("isDebugRemoveMaxRewardRule1")
        ) {
            DGAdLog.e(logTag, "RewardVideo 高中级缓存已满，停止加载")
            return false
        }
        return !isLoading
    }

    /**
     * Skipped when an ad is already ready or one is on screen. Fresh listeners are attached on
     * every call, so grade and displayId start clean for each load.
     */
    private fun loadAd() {
        if (rewardedAd?.isReady == true) {
            return
        }
        if (isShowing) {
            return
        }
        isLoading = true
        rewardedAd?.setListener(MyMaxRewardedAdListener(this))
        rewardedAd?.setRevenueListener(MyMaxAdRevenueListener(this))
        rewardedAd?.loadAd()
        DebugDataStatistic.addMaxRvStartTimes()
        startData = DebugStartData(System.currentTimeMillis(), false)
        DebugDataStatistic.addMaxRvStartList(startData!!)
    }

    /**
     * Returns true once the Amazon request is sent; both callbacks then call loadAd themselves, so
     * the timer must not load as well.
     */
    private fun requestAmazonBid(): Boolean {
        if (TextUtils.isEmpty(amazonUnitId)) return false
        val request = DTBAdRequest()
        // Video format asks for a 320x480 video slot; otherwise an interstitial size is used.
        if (isVideoFormat) {
            request.setSizes(DTBAdSize.DTBVideo(320, 480, amazonUnitId))
        } else {
            request.setSizes(DTBAdSize.DTBInterstitialAdSize(amazonUnitId))
        }
        request.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                rewardedAd?.setLocalExtraParameter("amazon_ad_error", adError)
                loadAd()
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                rewardedAd?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                loadAd()
            }
        })
        return true
    }

    private class MyAdmobPaidEventListener(private val strategy: MaxRewardVideoStrategy) :
        OnPaidEventListener {
        override fun onPaidEvent(adValue: AdValue) {
            // Dividing micros by 1000 gives the same per-thousand scale as ad.revenue * 1000. For
            // example, 5000 micros (0.005) becomes 5.0.
            strategy.revenue = adValue.valueMicros / 1000.0
            strategy.currencyCode = adValue.currencyCode
            DGAdLog.d(logTag, "Max RewardVideo 插屏真实价格 ${strategy.revenue}")
        }
    }

    private class MyMaxRewardedAdListener(private val strategy: MaxRewardVideoStrategy) :
        MaxRewardedAdListener {

        private val dgAdTimer by lazy {
            strategy.dgAdTimer
        }

        private val adConfig by lazy {
            strategy.adConfig
        }

        /**
         * Set from the loaded price and read back only within onAdLoaded, for the counter and
         * cache entry.
         */
        private var grade = DGAdGrade.Low

        /**
         * A new UUID per display, so callbacks from one showing share an id; it is reset to empty
         * after hide or display failure.
         */
        private var displayId: String = ""

        override fun onAdLoaded(ad: MaxAd?) {
            DGAdLog.d(logTag, "Max RewardVideo加载成功")
            if (null == ad) {
                DGAdLog.d(logTag, "Max 请求结果为null")
                return
            }
            // MAX revenue is per impression, so 0.005 becomes a price of 5.0 before grading.
            val price = ad.revenue * 1000
            grade = adConfig.fetchPriceGradle(price)
            if (DGAdGrade.isHighOrMiddle(grade)) {
                // The increment here is matched by the decrement in clearCurrentAd. Reaching
                // exactly rvHmCount records the all-filled debug event once per climb to the cap.
                val cacheSize = strategy.highOrMiddleNumber.incrementAndGet()
                if (cacheSize == adConfig.rvHmCount) {
                    DebugDataStatistic.addRvAllFillList()
                }
            }
            strategy.rewardedAd?.let {
                // The last argument is the price weighted by the network's channel ratio. For
                // example, a price of 5.0 with a ratio of 0.8 gives 4.0.
                val adCacheData = AdCacheData<MaxRewardedAd>(
                    it, grade, DGAdUtil.stringToPlatform(ad.networkName), false,
                    price, DGAdMedian.Max, adConfig.getChannelRvRatio(ad.networkName),
                    price * adConfig.getChannelRvRatio(ad.networkName)
                )
                DebugDataStatistic.addMaxRvCacheList(adCacheData)
                strategy.pushAd(adCacheData)
                DebugDataStatistic.addMaxRvCacheSuccess()
                strategy.startData?.let { startData ->
                    startData.success = true
                    DebugDataStatistic.updateMaxRvStartList(startData)
                }
            }
            attachPaidListener(ad)
            strategy.isLoading = false
            // A success resets the backoff, so the next failure starts again from the first
            // interval.
            strategy.retryAttempt = 0
            DGAdHandler.adManagerListener?.onAdLoaded(toAdInfo(ad))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            DGAdLog.e(logTag, "Max RewardVideo加载失败 : ${error.code} - ${error.message}")
            if (error.message.lowerContains("timeout")) {
                DebugDataStatistic.addMaxRvTimeout()
            }
            DGAdHandler.adManagerListener?.onAdLoadFailed(adUnitId, error.message)
            strategy.isLoading = false
            // Each consecutive failure raises retryAttempt, and fetchTime picks the next delay
            // from requestInterval with it.
            strategy.retryAttempt++
            scheduleReload(strategy.fetchTime(strategy.retryAttempt, adConfig.requestInterval))
        }

        override fun onAdDisplayed(ad: MaxAd?) {
            DGAdLog.d(logTag, "Max RewardVideo广告展示")
            displayId = UUID.randomUUID().toString()
            strategy.isShowing = true
            ad?.let {
                DGAdHandler.adManagerListener?.onAdDisplayed(toAdInfo(it))
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            DGAdLog.e(
                logTag,
                "Max RewardVideo展示失败 : ${error?.code} - ${error?.message}"
            )
            ad?.let {
                DGAdHandler.adManagerListener?.onAdDisplayFailed(toAdInfo(it))
            }
            strategy.isShowing = false
            // Frees the failed entry and its counter slot, then reloads with no delay.
            clearCurrentAd()
            scheduleReload(0L)
            displayId = ""
        }

        override fun onAdClicked(ad: MaxAd?) {
            DGAdLog.d(logTag, "Max RewardVideo广告点击")
            ad?.let {
                DGAdHandler.adManagerListener?.onAdClicked(toAdInfo(it))
            }
        }

        override fun onAdHidden(ad: MaxAd?) {
            DGAdLog.d(logTag, "Max RewardVideo广告隐藏")
            ad?.let {
                DGAdHandler.adManagerListener?.onAdHidden(toAdInfo(it))
            }
            // Reload immediately after the ad closes, once its slot is freed. load() still goes
            // through canLoad, so a high or middle cache that is still full blocks it.
            clearCurrentAd()
            scheduleReload(0L)
            displayId = ""
            strategy.isShowing = false
        }

        override fun onRewardedVideoStarted(ad: MaxAd?) {
            ad?.let {
                DGAdLog.d(logTag, "Max 激励广告开始观看 - 价格:${it.revenue * 1000}")
                DGAdHandler.adManagerListener?.onRewardedVideoStarted(
                    toAdInfo(
                        it
                    )
                )
            }
        }

        override fun onRewardedVideoCompleted(ad: MaxAd?) {
            DGAdLog.d(logTag, "Max 激励观看完成")
            ad?.let {
                DGAdHandler.adManagerListener?.onRewardedVideoCompleted(
                    toAdInfo(
                        it
                    )
                )
            }
        }

        override fun onUserRewarded(ad: MaxAd?, reward: MaxReward) {
            DGAdLog.d(logTag, "Max 激励观看完成")
            ad?.let {
                DGAdHandler.adManagerListener?.onUserRewarded(
                    toAdInfo(it),
                    DGAdReward(reward.label, reward.amount)
                )
            }
        }

        /**
         * Resets the reported revenue first, so networks other than admob/adsense report 0.0 in
         * "USD". For those two networks it hooks the underlying Google rewarded ad, when the
         * adapter yields one.
         */
        private fun attachPaidListener(ad: MaxAd) {
            strategy.revenue = 0.0
            strategy.currencyCode = "USD"
            if (!ad.networkName.lowerContains("admob") && !ad.networkName.lowerContains("adsense")
            ) return
            DGAdLog.d(logTag, "Max RewardVideo 激励价格 ${ad.revenue * 1000}")
            DGGoogleAdMaxAdapter.getRewardedAd(
                DGGoogleAdMaxAdapter.extractMediationAdapter(
                    ad
                )
            )?.onPaidEventListener = MyAdmobPaidEventListener(strategy)
        }

        /**
         * Only sets the delay and calls load(), so all of load's guards, including the cap, still
         * apply to the reload.
         */
        private fun scheduleReload(time: Long) {
            dgAdTimer?.setTime(time)
            strategy.load()
        }

        /**
         * Calling it twice is harmless, because the null check stops the second call from removing
         * or decrementing again.
         */
        private fun clearCurrentAd() {
            if (null == strategy.adCacheData) return
            strategy.removeAd(strategy.adCacheData?.ad)
            if (DGAdGrade.isHighOrMiddle(strategy.adCacheData!!.grade)) {
                strategy.highOrMiddleNumber.decrementAndGet()
            }
            strategy.adCacheData = null
        }

        /**
         * Uses the strategy's current token, revenue and currency, so info built before the paid
         * event arrives carries the reset values.
         */
        private fun toAdInfo(maxAd: MaxAd): DGAdInfo {
            return DGAdInfoFactory.createAdInfo(maxAd, strategy.token, displayId, strategy.revenue, strategy.currencyCode, strategy.adConfig)
        }
    }

    /**
     * Forwards MAX revenue callbacks to DGAdHandler, using whatever revenue the Google paid event
     * last stored.
     */
    private class MyMaxAdRevenueListener(private val strategy: MaxRewardVideoStrategy) :
        MaxAdRevenueListener {

        override fun onAdRevenuePaid(ad: MaxAd?) {
            ad ?: return
            DGAdHandler.adRevenueListener?.onAdRevenuePaid(
                DGAdInfoFactory.createAdInfo(
                    ad,
                    revenueValue = strategy.revenue,
                    mCurrency = strategy.currencyCode,
                    adConfig = strategy.adConfig
                )
            )
        }
    }
}
