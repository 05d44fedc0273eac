/*
 * Runs one AppLovin MAX interstitial ad unit: a DGAdTimer drives loading, and each tick either
 * asks Amazon for a bid first or creates and loads a MaxInterstitialAd directly. MyMaxAdListener
 * handles the load, display and hide callbacks. It pushes loaded ads into the inherited cache with
 * a price grade, keeps the high/middle counter in step, and reschedules the timer after every load
 * result. showAd takes a cached entry picked by fetchShowAd, and that entry is removed again when
 * the ad is hidden or fails to display. Nothing loads until MaxHelper reports MAX as initialized
 * and requestInterval is configured.
 */
package com.melteno.strategy_max.strategy

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdTimer
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdUtil
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.DebugStartData
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.strategy_max.MaxHelper
import com.melteno.strategy_max.parse.MaxInterstitialParseAdConfig
import com.melteno.strategy_max.utils.DGAdInfoFactory
import com.melteno.strategy_max.utils.DGGoogleAdMaxAdapter
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * highOrMiddleNumber is passed in rather than owned, so its count is shared with any other holder
 * of the same AtomicInteger; this class increments it on high/middle loads and decrements it when
 * such an ad is cleared.
 */
class MaxInterstitialStrategy(
    private val activity: Activity,
    private val adConfig: MaxInterstitialParseAdConfig,
    private val highOrMiddleNumber: AtomicInteger
) : BaseStrategy<MaxInterstitialAd>() {

    /**
     * Remembered so that a load() made while paused leaves the freshly started timer paused.
     */
    private var isPaused = false
    /**
     * Set by showAd and copied into every DGAdInfo built by toAdInfo.
     */
    private var token: String = ""
    /**
     * The entry handed out by the last showAd call; clearCacheAd removes exactly this entry.
     */
    private var cacheData: AdCacheData<MaxInterstitialAd>? = null
    /**
     * Always the most recently created ad; onAdLoaded caches whatever this points to when the
     * callback arrives.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * While true, checkCanLoad refuses to load; it is cleared on hide, on display failure, or by
     * the 60 s handler message.
     */
    private var isShowing = false
    private var revenue = 0.0
    private var currency = "USD"
    /**
     * Statistic record of the latest request; onAdLoaded flips its success flag.
     */
    private var dataStatisticInfo: DebugStartData? = null

    companion object {
        const val TAG = "Interstitial-MaxStrategy"
    }

    private val amazonUnitId: String by lazy { adConfig.amazonUnitId }
    private val unitId: String by lazy { adConfig.unitId }
    private val isVideoFormat: Boolean by lazy { adConfig.isVideoFormat }

    init {
        dgAdTimer = DGAdTimer()
        dgAdTimer?.setDGAdTimerListener(object : DGAdTimer.DGAdTimerListener {
            override fun onTimerResult() {
                // A tick that cannot load calls load() again, which restarts the timer, so the
                // checks repeat on every tick until a slot frees.
                DGAdHandler.postInMain {
                    if (checkCanLoad()) {
                        // requestBid returns false only when no Amazon unit is configured;
                        // otherwise the MAX ad is created later from the bid callback.
                        if (!requestBid()) {
                            createAd()
                        }
                    } else {
                        load()
                    }
                }
            }
        })
        // Only the first tick uses firstDelayTime; later delays are set by scheduleReload.
        dgAdTimer?.setTime(adConfig.firstDelayTime)
    }

    override fun load() {
        if (!MaxHelper.isMaxInit()) {
            DGAdLog.e(TAG, "Max 未初始化成功")
            return
        }

        // Without request intervals fetchTime has no delays to choose from, so loading stops here
        // and an exception is reported.
        if (adConfig.requestInterval.isEmpty()) {
            DGAdLog.e(TAG, "Max 请求间隔为未配置")
            DGAdHandler.onException("Max 请求间隔为未配置")
            return
        }

        DGAdLog.d(TAG, "开始加载Max Interstitial广告 ：$unitId")
        dgAdTimer?.start()
        // start() would run the timer even while paused, so it is paused again right away.
        if (isPaused) {
            dgAdTimer?.pause()
        }
    }

    override fun pause() {
        isPaused = true
        DGAdLog.d(TAG, "Max Interstitial暂停")
        dgAdTimer?.pause()
    }

    override fun resume() {
        isPaused = false
        dgAdTimer?.resume()
        DGAdLog.d(TAG, "Max Interstitial恢复")
    }

    /**
     * Returns false when the cache is empty or nothing matches adPlatform. A true result only
     * means showAd was called; a later failure arrives through onAdDisplayFailed.
     */
    override fun showAd(token: String, adPlatform: Long?): Boolean {
        this.token = token
        if (adCacheList.isEmpty()) {
            return false
        }
        val data = fetchShowAd(adPlatform)
        // Assigned even when null, so a failed lookup leaves clearCacheAd with nothing to remove.
        cacheData = data
        if (data == null) {
            return false
        }
        cacheData?.used = true
        return true.also {
            cacheData?.ad?.showAd()
        }
    }

    /**
     * Checks run in order: high/middle count, cache size, showing, paused. For example, with
     * interHmCount 2 and the counter at 2, it returns false. The two debug flags bypass only the
     * first two checks.
     */
    private fun checkCanLoad(): Boolean {
        if (highOrMiddleNumber.get() >= adConfig.interHmCount && !DataTransferStation.debugSettings.optBoolean("isDebugRemoveMaxInterRule1")) {
            DGAdLog.e(TAG, "Interstitial 高中级缓存已满，停止加载")
            return false
        }
        if (adCacheList.size >= adConfig.interMaxCount && !DataTransferStation.debugSettings.optBoolean("isDebugRemoveMaxInterRule2")) {
            DGAdLog.e(TAG, "Max Interstitial缓存已满，停止加载")
            return false
        }
        if (isShowing) {
            DGAdLog.e(TAG, "Max Interstitial 正在展示")
            return false
        }
        return !isPaused
    }

    // The optional local extra (Amazon bid result) is attached to the new ad before it loads
    private fun createAd(localExtraKey: String? = null, localExtraValue: Any? = null) {
        // Replacing interstitialAd does not drop an earlier loaded ad, because the cache still
        // holds it.
        interstitialAd = MaxInterstitialAd(unitId, activity)
        if (localExtraKey != null) {
            interstitialAd?.setLocalExtraParameter(localExtraKey, localExtraValue)
        }
        // Each ad gets its own listener, so grade, displayId and revenue stay per ad.
        val adListener = MyMaxAdListener(this@MaxInterstitialStrategy)
        interstitialAd?.setListener(adListener)
        interstitialAd?.setRevenueListener(MyMaxAdRevenueListener(adListener))

        interstitialAd?.loadAd()
        DebugDataStatistic.addMaxFsStartTimes()
        // 开始记录请求信息
        dataStatisticInfo = DebugStartData(System.currentTimeMillis(), false)
        // The record starts unsuccessful and is updated in onAdLoaded if the load succeeds.
        DebugDataStatistic.addMaxFsStartList(dataStatisticInfo!!)
    }

    private fun requestBid(): Boolean {
        if (TextUtils.isEmpty(amazonUnitId)) {
            return false
        }

        val adRequest = DTBAdRequest()
        // The video flag picks a video slot size; otherwise the standard interstitial size is
        // requested for the same unit.
        if (isVideoFormat) {
            adRequest.setSizes(DTBAdSize.DTBVideo(320, 480, amazonUnitId))
        } else {
            adRequest.setSizes(DTBAdSize.DTBInterstitialAdSize(amazonUnitId))
        }
        // Both outcomes create the MAX ad, passing either the error or the response under its own
        // local extra key, so a failed bid still leads to a load.
        adRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                createAd("amazon_ad_error", adError)
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                createAd("amazon_ad_response", dtbAdResponse)
            }
        })
        return true
    }

    private fun stopTimer() {
        dgAdTimer?.stop()
    }

    private class MyAdmobPaidEventListener(private val listener: MyMaxAdListener) :
        OnPaidEventListener {

        override fun onPaidEvent(adValue: AdValue) {
            // Converts micros by dividing by 1000; for example, 2500 micros gives 2.5.
            listener.revenue = adValue.valueMicros / 1000.000
            listener.currency = adValue.currencyCode
            DGAdLog.d(TAG, "Max Interstitial 插屏真实价格 ${listener.revenue}")
        }
    }

    private class MyMaxAdRevenueListener(private val listener: MyMaxAdListener) :
        MaxAdRevenueListener {

        /**
         * Reports the listener's revenue and currency, which stay 0.0 and USD unless the Google
         * paid event has fired.
         */
        override fun onAdRevenuePaid(ad: MaxAd?) {
            if (ad == null) return
            DGAdHandler.adRevenueListener?.onAdRevenuePaid(
                DGAdInfoFactory.createAdInfo(
                    ad,
                    revenueValue = listener.revenue,
                    mCurrency = listener.currency,
                    adConfig = listener.adConfig
                )
            )
        }
    }

    /**
     * Each listener belongs to one created ad and reads its strategy's config and timer lazily.
     */
    private class MyMaxAdListener(private val strategy: MaxInterstitialStrategy) : MaxAdListener {

        val adConfig by lazy { strategy.adConfig }
        val dgAdTimer: DGAdTimer? by lazy { strategy.dgAdTimer }
        var grade = DGAdGrade.Low
        var displayId = ""
        var revenue = 0.0
        var currency = "USD"

        override fun onAdLoaded(ad: MaxAd?) {
            // Interstitial ad is ready to be shown. MaxInterstitialAd.isReady() will now return 'true'
            DGAdLog.d(TAG, "Max Interstitial加载成功")
            if (ad == null) {
                DGAdLog.d(TAG, "Max 请求结果为null")
                return
            }
            // Example: revenue 0.0025 gives realPrice 2.5. With a channel ratio of 0.8, finalPrice
            // becomes 2.0.
            val realPrice = ad.revenue * 1000
            // If the grade is high or middle the shared counter is raised, and the fill statistic
            // is logged only when the count lands exactly on interHmCount.
            grade = adConfig.fetchPriceGradle(realPrice)
            if (DGAdGrade.isHighOrMiddle(grade)) {
                val count = strategy.highOrMiddleNumber.incrementAndGet()
                if (count == adConfig.interHmCount) {
                    DebugDataStatistic.addFsAllFillList()
                }
            }
            val platform = DGAdUtil.stringToPlatform(ad.networkName) // 全都是max加载成功，但是实际上可能是来自其他平台
            // If interstitialAd is null nothing is cached, but the reload below is still
            // scheduled.
            strategy.interstitialAd?.let {
                val data = AdCacheData(
                    it,
                    grade,
                    platform,
                    false,
                    realPrice,
                    source = DGAdMedian.Max,
                    ratio = adConfig.getChannelInterRatio(ad.networkName),
                    finalPrice = realPrice * adConfig.getChannelInterRatio(ad.networkName)
                )
                DebugDataStatistic.addMaxFsCacheList(data)
                // The ratio comes from the network name. For example, a ratio of 0.5 on a
                // realPrice of 4.0 stores a finalPrice of 2.0.
                strategy.pushAd(data)
                DebugDataStatistic.addMaxFsCacheSuccess()
                strategy.dataStatisticInfo?.let {
                    it.success = true
                    DebugDataStatistic.updateMaxFsStartList(it)
                }
            }
            setupPaidEvent(ad)//设置插屏广告的付费回调

            // Passes attempt 0 on success, while the failure path passes the increased retry
            // count.
            scheduleReload(strategy.fetchTime(0, adConfig.requestInterval))
            DGAdHandler.adManagerListener?.onAdLoaded(toAdInfo(ad))
        }


        /**
         * Only AdMob or AdSense served ads get a hook: the underlying Google interstitial is
         * pulled out through DGGoogleAdMaxAdapter, and its paid event writes into this listener.
         */
        fun setupPaidEvent(ad: MaxAd) {
            strategy.revenue = 0.0
            strategy.currency = "USD"
            if (!ad.networkName.lowerContains("admob") && !ad.networkName.lowerContains("adsense")) {
                return
            }

            DGAdLog.d(
                TAG,
                "Max Interstitial 插屏价格 ${ad.revenue * 1000}"
            )
            val mediationAdapter =
                DGGoogleAdMaxAdapter.extractMediationAdapter(ad)
            val interstitialAd = DGGoogleAdMaxAdapter.getInterstitialAd(mediationAdapter)
            interstitialAd?.onPaidEventListener = MyAdmobPaidEventListener(this)
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            // Interstitial ad failed to load
            DGAdLog.e(TAG, "Max Interstitial加载失败 : ${error.code} - ${error.message}")
            // Counts the failure as a timeout when the error message contains that word.
            if (error.message.lowerContains("timeout")) {
                DebugDataStatistic.addMaxFsTimeout()
            }
            DGAdHandler.adManagerListener?.onAdLoadFailed(adUnitId, error.message)

            // Retry with the delay configured for the increased retry attempt
            scheduleReload(strategy.fetchTime(++strategy.retryAttempt, adConfig.requestInterval))

        }

        /**
         * A failed display frees the cache entry and the showing state and cancels the 60 s
         * fallback, just as hiding does.
         */
        override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            DGAdLog.e(TAG, "Max Interstitial广告展示失败 : ${error?.code} - ${error?.message}")
            ad?.let {
                DGAdHandler.adManagerListener?.onAdDisplayFailed(toAdInfo(it))
            }
            clearCacheAd()
            strategy.isShowing = false
            handler.removeMessages(messageId)
            displayId = ""
        }

        override fun onAdDisplayed(ad: MaxAd?) {
            // A new id for each display, used as the transaction id in toAdInfo until the ad is
            // hidden.
            displayId = UUID.randomUUID().toString()
            strategy.isShowing = true
            // Fallback in case onAdHidden never arrives: after 60000 ms the handler clears
            // isShowing so loading can resume.
            handler.sendEmptyMessageDelayed(messageId, 60000L)
            ad?.let {
                DGAdLog.d(TAG, "Max Interstitial广告展示 - 价格:" + (ad.revenue * 1000))
                DGAdHandler.adManagerListener?.onAdDisplayed(toAdInfo(it))
            }
        }

        override fun onAdClicked(ad: MaxAd?) {
            DGAdLog.d(TAG, "Max Interstitial广告点击")
            ad?.let {
                DGAdHandler.adManagerListener?.onAdClicked(toAdInfo(it))
            }
        }

        /**
         * Does nothing when no ad was handed out; otherwise it drops the entry and frees a
         * high/middle slot if the entry held one.
         */
        private fun clearCacheAd() {
            val cacheData = strategy.cacheData ?: return
            strategy.removeAd(cacheData.ad)
            if (DGAdGrade.isHighOrMiddle(cacheData.grade)) {
                strategy.highOrMiddleNumber.decrementAndGet()
            }
            strategy.cacheData = null
        }

        override fun onAdHidden(ad: MaxAd?) {
            DGAdLog.d(TAG, "Max Interstitial广告隐藏")
            strategy.isShowing = false
            handler.removeMessages(messageId)
            ad?.let {
                DGAdHandler.adManagerListener?.onAdHidden(toAdInfo(it))
            }

            clearCacheAd()
            displayId = ""
        }

        /**
         * Runs on the main looper and checks the message id after normal dispatch.
         */
        private val handler = object : Handler(Looper.getMainLooper()) {

            override fun dispatchMessage(msg: Message) {
                super.dispatchMessage(msg)
                if (msg.what == messageId) {
                    DGAdLog.d(TAG, "Max Interstitial 回调等待时间已到，继续请求")
                    strategy.isShowing = false
                }
            }
        }

        /**
         * The same id sends and removes the fallback message; it is read only at dispatch time,
         * after construction has finished.
         */
        private val messageId = 104


        /**
         * Stops the timer, sets the new delay and restarts through load(); if load() returns early
         * on its guards, the timer stays stopped.
         */
        private fun scheduleReload(time: Long) {
            strategy.stopTimer()
            dgAdTimer?.setTime(time)
            strategy.load()
        }


        /**
         * Combines the MAX ad with the current token, display id and paid-event revenue.
         */
        private fun toAdInfo(maxAd: MaxAd): DGAdInfo {
            return DGAdInfoFactory.createAdInfo(
                maxAd = maxAd,
                mToken = strategy.token,
                mTransactionId = displayId,
                revenueValue = revenue,
                mCurrency = currency,
                adConfig = adConfig
            )
        }
    }
}
