/*
 * Keeps a cache of bid-backed Facebook Audience Network interstitials, fills it on a repeating
 * schedule and shows them on request. load starts the bid timer. Each bid result either loads an
 * InterstitialAd carrying the bid payload or schedules another bid round. MyInterstitialAdListener
 * pushes loaded ads into the inherited adCacheList, resets or advances retryAttempt and restarts
 * the timer with a delay from adConfig.requestInterval. The per-grade counts in adConfig and the
 * highOrMiddleNumber counter are shared state, raised when an ad loads and lowered when it is
 * dismissed.
 */
package com.melteno.strategy_facebook.strategy

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.melteno.googlead.common.fundation.json.DoubleResultCallback
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdUtil
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.strategy_facebook.FacebookHelper
import com.melteno.strategy_facebook.bid.DGAdBid
import com.melteno.strategy_facebook.bid.FacebookInterstitialBid
import com.melteno.strategy_facebook.parse.FacebookInterstitialParseAdConfig
import com.melteno.strategy_facebook.utils.DGAdInfoFactory
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.biddingkit.gen.BidWithNotification
import com.facebook.biddingkit.utils.MultiAsyncTaskExecutor
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * highOrMiddleNumber comes from outside and is also handed to the bid, so it counts high and
 * middle grade ads across every holder of the same AtomicInteger.
 */
class FacebookInterstitialStrategy(
    private val activity: Activity,
    private val adConfig: FacebookInterstitialParseAdConfig,
    private val highOrMiddleNumber: AtomicInteger
) : BaseStrategy<InterstitialAd>() {

    /** 广告是否暂停 */
    private var paused = false

    /**
     * Holds the ad from the latest loadAd call, and onAdLoaded caches whatever this field points
     * to at that moment.
     */
    private var interstitialAd: InterstitialAd? = null

    /** 记录封装的广告数据 */
    private var currentAdData: AdCacheData<InterstitialAd>? = null

    private val unitIdLazy = lazy { adConfig.unitId }

    /**
     * Built lazily, but first touched in init, so it is created during construction with the
     * inherited adCacheList.
     */
    private val bid by lazy {
        FacebookInterstitialBid(
            activity,
            DGAdType.Interstitial,
            highOrMiddleNumber,
            adCacheList,
            adConfig
        )
    }

    /**
     * Set by showAd and passed into the clicked, displayed and hidden reports so they can be tied
     * to the show request.
     */
    private var token = ""

    init {
        // Each bid round ends here: a win leads to a real ad load, and a loss leads to a delayed
        // retry.
        bid.setBidCallback(object : DoubleResultCallback<BidWithNotification, DGAdBid> {
            override fun onSuccess(bidWithNotification: BidWithNotification?, result: DGAdBid) {
                // Win and loss notifications run on the bidding kit's executor rather than the
                // calling thread.
                MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute {
                    bidWithNotification?.notifyWin()
                }
                loadAd(result)
            }

            override fun onFailure(bidWithNotification: BidWithNotification?, error: Exception) {
                MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute {
                    bidWithNotification?.notifyLoss()
                }
                // Each failure moves one step further through requestInterval. For example, with
                // intervals [5000, 10000, 30000] and retryAttempt starting at 0, three failures in
                // a row wait 10000, 30000 and 30000.
                retryAttempt++
                reloadAfter(adConfig.requestInterval[clampRetryAttempt(retryAttempt)])
            }
        })
    }

    /** 开始加载广告 */
    override fun load() {
        // load does nothing until the SDK init flag is set, the activity is alive and intervals
        // are configured. The empty check also keeps later requestInterval lookups from indexing
        // an empty list.
        if (!FacebookHelper.isFacebookInit) {
            DGAdLog.e(TAG, "Facebook 未初始化成功")
            return
        }

        if (activity.isDestroyed || activity.isFinishing) {
            DGAdLog.e(TAG, "Facebook Activity 已销毁")
            return
        }

        if (adConfig.requestInterval.isEmpty()) {
            DGAdLog.e(TAG, "Facebook fs 请求间隔为未配置")
            DGAdHandler.onException("Facebook fs 请求间隔为未配置")
            return
        }
        // Only the timer is started here, and the bid callback in init carries the flow on from
        // there.
        bid.startTimer()
    }

    override fun pause() {
        DGAdLog.d(TAG, "Facebook Interstitial暂停")
        paused = true
        bid.pause()
    }

    /** 广告恢复 */
    override fun resume() {
        paused = false
        bid.resume()
        DGAdLog.d(TAG, "Facebook Interstitial恢复")
    }

    /**
     * Returns false when the cache is empty or fetchShowAd finds nothing for adPlatform. Otherwise
     * it marks the chosen entry used, shows it and keeps it in currentAdData so the dismiss
     * callback can remove it. The token is stored before the checks, so a failed call still
     * replaces it.
     */
    override fun showAd(token: String, adPlatform: Long?): Boolean {
        this.token = token

        if (adCacheList.isEmpty()) {
            return false
        }

        currentAdData = fetchShowAd(adPlatform)
        if (currentAdData == null) {
            return false
        }

        currentAdData!!.used = true
        currentAdData?.ad?.show()
        return true
    }

    private fun stopTimer() {
        dgAdTimer?.stop()
    }

    private val unitId
        get() = unitIdLazy.value

    /**
     * Stops the inherited timer, then restarts the bid timer with the new delay, so the next bid
     * round begins after time.
     */
    private fun reloadAfter(time: Long) {
        stopTimer()
        bid.setTimerDelay(time)
        bid.startTimer()
    }

    /**
     * Caps the index at the last interval, so once attempts pass the list length the final delay
     * repeats. For example, size 3 and attempt 7 give index 2.
     */
    private fun clampRetryAttempt(retryAttempt: Int): Int {
        return if (retryAttempt >= adConfig.requestInterval.size) {
            adConfig.requestInterval.size - 1
        } else retryAttempt
    }

    /**
     * A fresh InterstitialAd is built for every bid win, with a listener bound to this strategy
     * and the winning bid, and the bid payload is attached to the load config.
     */
    private fun loadAd(dgAdBid: DGAdBid) {
        DGAdLog.d(TAG, "Facebook Interstitial 开始请求: $unitId")
        val newAd = InterstitialAd(activity, unitId)
        interstitialAd = newAd
        val loadConfig = newAd.buildLoadAdConfig()
            ?.withAdListener(
                MyInterstitialAdListener(
                    this@FacebookInterstitialStrategy,
                    dgAdBid
                )
            )
            ?.withBid(dgAdBid.payload)
            ?.build()
        interstitialAd?.loadAd(loadConfig)
    }

    /**
     * There is one listener per load, so grade and sessionId belong to a single ad and its
     * callbacks.
     */
    class MyInterstitialAdListener(
        private val strategy: FacebookInterstitialStrategy,
        private val dgAdBid: DGAdBid
    ) : InterstitialAdListener {

        private val adConfigLazy = lazy { strategy.adConfig }

        /**
         * Stays Low until onAdLoaded prices the ad.
         */
        private var grade = DGAdGrade.Low

        private val adConfig
            get() = adConfigLazy.value

        /** 广告展示后等待关闭回调的超时消息 */
        private val timeoutMessageWhat = 102

        /**
         * Empty except between display and dismiss. In that window it holds a fresh UUID shared by
         * the displayed, clicked and hidden reports.
         */
        private var sessionId = ""

        override fun onAdClicked(ad: Ad?) {
            DGAdLog.d(TAG, "Facebook Interstitial AdClick")
            ad?.let { DGAdHandler.adManagerListener?.onAdClicked(DGAdInfoFactory.createAdInfo(ad, dgAdBid, DGAdType.Interstitial, grade, strategy.token, sessionId)) }
        }

        override fun onAdLoaded(ad: Ad?) {
            DGAdLog.d(TAG, "Facebook Interstitial加载成功")
            // The grade is derived from the bid's ecpm through adConfig's price bands.
            grade = adConfig.fetchPriceGradle(dgAdBid.ecpm)
            // The debug fill entry fires only when the shared counter reaches highMiddleCount
            // exactly, not on every increment past it.
            if (DGAdGrade.isHighOrMiddle(grade) && strategy.highOrMiddleNumber.incrementAndGet() == adConfig.highMiddleCount) {
                DebugDataStatistic.addFsAllFillList()
            }
            // These per-grade counts are reversed in removeAdFromCache using the same grade.
            when (grade) {
                DGAdGrade.High -> {
                    adConfig.cachedHighCount++
                }

                DGAdGrade.Middle -> {
                    adConfig.cachedMiddleCount++
                }

                DGAdGrade.Low -> {
                    adConfig.cachedLowCount++
                }

                else -> DGAdLog.e(TAG, "Facebook 价格等级获取失败")
            }

            strategy.interstitialAd?.let {
                // finalPrice is ecpm times the facebook channel ratio. For example, ecpm 2.0 and
                // ratio 0.8 give 1.6.
                val adCacheData = BaseStrategy.AdCacheData(
                    it,
                    grade,
                    DGAdUtil.stringToPlatform("facebook"), score = dgAdBid.ecpm,
                    source = DGAdMedian.Facebook,
                    ratio = adConfig.getChannelInterRatio("facebook"),
                    finalPrice = (dgAdBid.ecpm * adConfig.getChannelInterRatio("facebook"))
                )
                DebugDataStatistic.apply {
                    addFacebookFsCacheList(adCacheData)
                    strategy.pushAd(adCacheData)
                    addFacebookFsCacheSuccess()
                    dgAdBid.debugStartData?.let {
                        it.success = true
                        updateFacebookFsStartList(it)
                    }
                }
            }
            // A successful load resets the backoff, so the next bid round waits the first
            // interval.
            strategy.retryAttempt = 0
            strategy.reloadAfter(adConfig.requestInterval[strategy.retryAttempt])
            ad?.let { DGAdHandler.adManagerListener?.onAdLoaded(DGAdInfoFactory.createAdInfo(ad, dgAdBid, DGAdType.Interstitial, grade)) }
        }

        override fun onError(ad: Ad?, error: AdError) {
            val errorMessage = "Facebook Interstitial加载失败 : ${error.errorCode} - ${error.errorMessage}"
            DGAdLog.e(TAG, errorMessage)
            // Only messages containing "timeout", matched through lowerContains, count as timeouts
            // in the debug statistics.
            if (error.errorMessage.lowerContains("timeout")) {
                DebugDataStatistic.addFacebookFsTimeout()
            }
            DGAdHandler.adManagerListener?.onAdLoadFailed(strategy.unitId, error.errorMessage)
            // Load errors follow the same backoff path as bid failures.
            strategy.retryAttempt++
            strategy.reloadAfter(adConfig.requestInterval[strategy.clampRetryAttempt(strategy.retryAttempt)])
        }

        override fun onInterstitialDismissed(ad: Ad?) {
            DGAdLog.d(TAG, "Facebook Interstitial InterstitialDismissed")
            strategy.bid.setShowing(false)
            // The real dismiss arrived, so the pending 60 second fallback message is dropped.
            timeoutHandler.removeMessages(timeoutMessageWhat)
            ad?.let { DGAdHandler.adManagerListener?.onAdHidden(DGAdInfoFactory.createAdInfo(ad, dgAdBid, DGAdType.Interstitial, grade, strategy.token, sessionId)) }
            // sessionId is cleared only after the hidden report, so that report still carries it.
            removeAdFromCache()
            sessionId = ""
        }

        override fun onInterstitialDisplayed(ad: Ad?) {
            DGAdLog.d(TAG, "Facebook Interstitial 广告展示 - 价格:${dgAdBid.ecpm}")
            sessionId = UUID.randomUUID().toString()
            strategy.bid.setShowing(true)
            // If no dismiss arrives within 60 seconds, the handler clears the showing flag itself,
            // so the bid is not left marked as showing.
            timeoutHandler.sendEmptyMessageDelayed(timeoutMessageWhat, 60 * 1000L)
            ad?.let { DGAdHandler.adManagerListener?.onAdDisplayed(DGAdInfoFactory.createAdInfo(ad, dgAdBid, DGAdType.Interstitial, grade, strategy.token, sessionId)) }
        }

        override fun onLoggingImpression(ad: Ad?) {
            DGAdLog.d(TAG, "Facebook Interstitial LoggingImpression")
            // Revenue is reported at impression with a null ad, so the info is built from the bid
            // data and grade.
            DGAdHandler.adRevenueListener?.onAdRevenuePaid(DGAdInfoFactory.createAdInfo(null, dgAdBid, DGAdType.Interstitial, grade))
        }

        /**
         * Runs on the main looper, and dispatchMessage calls super before reacting to the timeout
         * code.
         */
        private val timeoutHandler = object : Handler(Looper.getMainLooper()) {
            override fun dispatchMessage(msg: Message) {
                super.dispatchMessage(msg)
                when (msg.what) {
                    timeoutMessageWhat -> {
                        DGAdLog.d(TAG, "Facebook Interstitial 回调等待时间已到，继续请求")
                        strategy.bid.setShowing(false)
                    }
                }
            }
        }

        /**
         * Does nothing if showAd never set currentAdData. Otherwise it removes that ad from the
         * shared cache and undoes the counts added in onAdLoaded.
         */
        private fun removeAdFromCache() {
            if (strategy.currentAdData == null) {
                return
            }
            strategy.removeAd(strategy.currentAdData?.ad)
            when (grade) {
                DGAdGrade.High -> {
                    adConfig.cachedHighCount--
                }

                DGAdGrade.Middle -> {
                    adConfig.cachedMiddleCount--
                }

                DGAdGrade.Low -> {
                    adConfig.cachedLowCount--
                }

                else -> DGAdLog.e(TAG, "Facebook 价格等级移除失败")
            }

            // The high/middle counter is lowered by the cached entry's own grade, matching the
            // increment made when it loaded.
            strategy.currentAdData!!.let {
                if (DGAdGrade.isHighOrMiddle(it.grade)) strategy.highOrMiddleNumber.decrementAndGet()
            }
        }
    }

    companion object {
        const val TAG = "Interstitial-FacebookStrategy"
    }
}
