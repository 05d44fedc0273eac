/*
 * Keeps a cache of Facebook rewarded video ads filled through a bidding step, and shows them on
 * request. load() checks its preconditions and asks the bid object for a price. A winning bid
 * leads to loadRewardedVideo(), whose per-load listener caches the filled ad, updates the grade
 * counters and schedules the next price request. A lost bid or a load error raises retryAttempt
 * and schedules a retry with a longer configured interval. The strategy, its bid object and its
 * listeners share adCacheList, highOrMiddleNumber and the cached counts in adConfig.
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
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdUtil
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.strategy_facebook.FacebookHelper
import com.melteno.strategy_facebook.bid.DGAdBid
import com.melteno.strategy_facebook.bid.FacebookRewardVideoBid
import com.melteno.strategy_facebook.parse.FacebookRewardVideoParseAdConfig
import com.melteno.strategy_facebook.utils.DGAdInfoFactory
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdExtendedListener
import com.facebook.biddingkit.gen.BidWithNotification
import com.facebook.biddingkit.utils.MultiAsyncTaskExecutor
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * highOrMiddleNumber counts cached ads graded High or Middle; the same instance is handed to the
 * bid object, so both read and update one count.
 */
class FacebookRewardVideoStrategy(
    private val activity: Activity, private val adConfig: FacebookRewardVideoParseAdConfig,
    private val highOrMiddleNumber: AtomicInteger
) : BaseStrategy<RewardedVideoAd>() {
    companion object {
        private const val TAG = "RewardVideo-FacebookStrategy"
    }

    /**
     * The init block calls setBidCallback, so this lazy bid object is in fact created during
     * construction; it receives the inherited adCacheList and the shared counter.
     */
    private val bid: FacebookRewardVideoBid by lazy {
        FacebookRewardVideoBid(
            activity, DGAdType.RewardedVideo, highOrMiddleNumber, adCacheList, adConfig
        )
    }
    private val unitId: String by lazy { adConfig.unitId }
    private var paused = false
    /**
     * Set by showAd and read by listeners when they build the info for click, display, reward and
     * hide events.
     */
    private var token: String = ""
    private var rewardedVideoAd: RewardedVideoAd? = null
    /**
     * The cache entry picked by the latest showAd; removeLoadedAd removes this entry when the
     * shown ad closes.
     */
    private var cacheData: BaseStrategy.AdCacheData<RewardedVideoAd>? = null

    init {
        bid.setBidCallback(object : DoubleResultCallback<BidWithNotification, DGAdBid> {
            override fun onSuccess(notification: BidWithNotification?, result: DGAdBid) {
                // Win and loss notices are sent on the bidding kit's executor rather than on the
                // caller's thread.
                MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute { notification?.notifyWin() }
                loadRewardedVideo(result)
            }

            override fun onFailure(notification: BidWithNotification?, error: java.lang.Exception) {
                MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute { notification?.notifyLoss() }
                // A lost bid walks down the interval list. With three intervals, the first loss
                // uses index 1 and every later loss stays at index 2.
                retryAttempt++
                scheduleNextRequest(adConfig.requestInterval[clampRetryIndex(retryAttempt)])
            }
        })
    }

    /**
     * The method returns without any retry when the SDK is not initialised or the activity is
     * gone. An empty interval list is also reported as an exception, because every retry path
     * indexes into it.
     */
    override fun load() {
        if (!FacebookHelper.isFacebookInit) {
            DGAdLog.e(TAG, "Facebook 未初始化成功")
            return
        }
        if (activity.isDestroyed || activity.isFinishing) {
            DGAdLog.e(TAG, "Facebook Activity 已销毁")
            return
        }
        if (adConfig.requestInterval.isEmpty()) {
            DGAdLog.e(TAG, "Facebook rv 请求间隔为未配置")
            DGAdHandler.onException("Facebook rv 请求间隔为未配置")
            return
        }
        bid.requestPrice()
    }

    override fun pause() {
        DGAdLog.d(TAG, "Facebook RewardVideo暂停")
        paused = true
        // Pausing and resuming are forwarded to the bid object, which holds the request timer
        // delay.
        bid.pause()
    }

    override fun resume() {
        paused = false
        bid.resume()
        DGAdLog.d(TAG, "Facebook RewardVideo恢复")
    }

    /**
     * Returns false when the cache is empty or fetchShowAd finds no entry for adPlatform.
     * Otherwise it marks the entry used, calls show on it and returns true, even if the entry
     * holds no ad.
     */
    override fun showAd(
        token: String, adPlatform: Long?
    ): Boolean {
        this.token = token
        if (!adCacheList.isEmpty()) {
            cacheData = fetchShowAd(adPlatform)
            if (cacheData == null) {
                return false
            }
            cacheData!!.used = true
            cacheData!!.ad?.show()
            return true
        }
        return false
    }

    private fun stopTimer() {
        dgAdTimer?.stop()
    }

    /**
     * Each load outcome ends here: the inherited timer is stopped, then the bid object gets the
     * new delay and is asked for a price again, so requests keep chaining.
     */
    private fun scheduleNextRequest(time: Long) {
        stopTimer()
        bid.setTimerDelay(time)
        bid.requestPrice()
    }

    // Keeps the retry index within the configured request intervals
    private fun clampRetryIndex(retryAttempt: Int): Int {
        // Example: with 3 intervals, attempt 1 gives index 1 and attempt 4 gives index 2. load()
        // rejects an empty list, which would give index -1.
        return if (retryAttempt >= adConfig.requestInterval.size) adConfig.requestInterval.size - 1
        else retryAttempt
    }


    /**
     * Each winning bid creates a fresh RewardedVideoAd and replaces the stored reference. withBid
     * passes the bid payload so the SDK loads the ad that won. The listener keeps the DGAdBid for
     * pricing and event info.
     */
    private fun loadRewardedVideo(dgAdBid: DGAdBid) {
        DGAdLog.d(TAG, "Facebook RewardVideo 开始请求: $unitId")
        rewardedVideoAd = RewardedVideoAd(activity, unitId)
        val loadAdConfig =
            rewardedVideoAd?.buildLoadAdConfig()?.withAdListener(
                MyRewardedVideoAdExtendedListener(
                    this, dgAdBid
                )
            )?.withBid(dgAdBid.payload)?.build()
        rewardedVideoAd?.loadAd(loadAdConfig)
    }


    /**
     * One instance is created per load. It keeps that ad's grade, its loaded Ad, its close state
     * and its current impression id.
     */
    class MyRewardedVideoAdExtendedListener(
        private val strategy: FacebookRewardVideoStrategy,
        private val dgAdBid: DGAdBid,
    ) : RewardedVideoAdExtendedListener {
        private val adConfig: FacebookRewardVideoParseAdConfig by lazy { strategy.adConfig }
        /**
         * Stays Low until onAdLoaded computes the grade from the bid's ecpm.
         */
        private var grade = DGAdGrade.Low
        private var loadedAd: Ad? = null
        /**
         * Stops the close logic from running twice when the activity is destroyed after a normal
         * close.
         */
        private var closed = false

        private var impressionId = ""

        private val timeoutMessageWhat = 103

        // Clears the showing state when no close callback arrives in time
        private val handler = object : Handler(Looper.getMainLooper()) {
            // Runs super first so normal message handling still happens. A message with the
            // timeout code, posted 60 s after an impression, clears the bid's showing state when
            // no close has cancelled it.
            override fun dispatchMessage(msg: Message) {
                super.dispatchMessage(msg)
                if (msg.what == timeoutMessageWhat) {
                    DGAdLog.d(TAG, "Facebook RewardedVideo 回调等待时间已到，继续请求")
                    strategy.bid.setShowing(false)
                }
            }
        }

        override fun onAdClicked(ad: Ad?) {
            DGAdLog.d(TAG, "Facebook RewardedVideo AdClick")
            ad?.let {
                DGAdHandler.adManagerListener?.onAdClicked(
                    DGAdInfoFactory.createAdInfo(
                        it, dgAdBid, DGAdType.RewardedVideo, grade, strategy.token, impressionId
                    )
                )
            }
        }

        override fun onAdLoaded(ad: Ad?) {
            DGAdLog.d(TAG, "Facebook RewardedVideo加载成功")
            grade = adConfig.fetchPriceGradle(dgAdBid.ecpm)
            loadedAd = ad
            // The fill statistic is recorded only when the shared count equals highMiddleCount
            // exactly, so each crossing of that level counts once.
            if (DGAdGrade.isHighOrMiddle(grade)) {
                if (strategy.highOrMiddleNumber.incrementAndGet() == adConfig.highMiddleCount) {
                    DebugDataStatistic.addRvAllFillList()
                }
            }
            when (grade) {
                DGAdGrade.High -> adConfig.cachedHighCount++
                DGAdGrade.Middle -> adConfig.cachedMiddleCount++
                DGAdGrade.Low -> adConfig.cachedLowCount++
                else -> DGAdLog.e(TAG, "Facebook 价格等级获取失败")
            }
            strategy.rewardedVideoAd?.let {
                val platform = DGAdUtil.stringToPlatform("facebook")
                // The last argument is the ecpm weighted by the channel ratio; for example, ecpm
                // 2.0 with ratio 1.5 gives 3.0. The entry wraps the strategy's current
                // RewardedVideoAd, not the ad passed to this callback.
                val cacheData: BaseStrategy.AdCacheData<RewardedVideoAd> = BaseStrategy.AdCacheData(
                    it,
                    grade,
                    platform,
                    false,
                    dgAdBid.ecpm,
                    DGAdMedian.Facebook,
                    adConfig.getChannelRvRatio("facebook"),
                    dgAdBid.ecpm * adConfig.getChannelRvRatio("facebook")
                )
                DebugDataStatistic.addFacebookRvCacheList(cacheData)
                strategy.pushAd(cacheData)
                DebugDataStatistic.addFacebookRvCacheSuccess()
                dgAdBid.debugStartData?.apply {
                    setSuccess(true)
                    DebugDataStatistic.updateFacebookRvStartList(this)
                }
            }
            // After a fill the retry count is reset, so the next request waits only the first
            // configured interval.
            strategy.retryAttempt = 0
            strategy.scheduleNextRequest(adConfig.requestInterval[strategy.retryAttempt])

            ad?.let {
                DGAdHandler.adManagerListener?.onAdLoaded(
                    DGAdInfoFactory.createAdInfo(
                        it, dgAdBid, DGAdType.RewardedVideo, grade
                    )
                )
            }
        }

        /**
         * Errors whose message contains "timeout" are counted separately. Then the failure is
         * reported with the unit id and the same clamped back-off as a lost bid is applied.
         */
        override fun onError(ad: Ad?, error: AdError) {
            DGAdLog.e(
                TAG, "Facebook RewardedVideo加载失败 : ${error.errorCode} - ${error.errorMessage}"
            )
            val errorMessage = error.errorMessage
            if (lowerContains(errorMessage, "timeout")) {
                DebugDataStatistic.addFacebookRvTimeout()
            }
            DGAdHandler.adManagerListener?.onAdLoadFailed(strategy.unitId, errorMessage)
            strategy.retryAttempt++
            strategy.scheduleNextRequest(adConfig.requestInterval[strategy.clampRetryIndex(strategy.retryAttempt)])
        }

        /**
         * Each impression gets a new UUID shared by the display, start and revenue events. Marking
         * the bid object as showing and starting the 60 s timeout happen before any events are
         * sent.
         */
        override fun onLoggingImpression(ad: Ad?) {
            DGAdLog.d(TAG, "Facebook RewardedVideo 广告展示 - 价格:${dgAdBid.ecpm}")
            impressionId = UUID.randomUUID().toString()
            strategy.bid.setShowing(true)
            handler.sendEmptyMessageDelayed(timeoutMessageWhat, 60000)
            loadedAd?.let {
                DGAdHandler.adManagerListener?.onAdDisplayed(
                    DGAdInfoFactory.createAdInfo(
                        it, dgAdBid, DGAdType.RewardedVideo, grade, strategy.token, impressionId
                    )
                )
                DGAdHandler.adManagerListener?.onRewardedVideoStarted(
                    DGAdInfoFactory.createAdInfo(
                        it, dgAdBid, DGAdType.RewardedVideo, grade, strategy.token, impressionId
                    )
                )
                // Revenue is reported at impression time, using the same bid-based info as the
                // display event.
                DGAdHandler.adRevenueListener?.onAdRevenuePaid(
                    DGAdInfoFactory.createAdInfo(
                        it, dgAdBid, DGAdType.RewardedVideo, grade, strategy.token, impressionId
                    )
                )
            }
        }

        /**
         * Acts as a fallback close when the SDK destroys the ad activity without a close callback.
         */
        override fun onRewardedVideoActivityDestroyed() {
            DGAdLog.d(TAG, "Facebook RewardedVideo RewardedVideoActivityDestroyed")
            if (!closed) {
                onRewardedVideoClosed()
            }
        }

        /**
         * Clears the showing state and cancels the pending timeout before hiding, so the timeout
         * message cannot fire for an ad that has closed. It then removes the cache entry and
         * clears the impression id.
         */
        override fun onRewardedVideoClosed() {
            DGAdLog.d(TAG, "Facebook RewardedVideo RewardedVideoClosed")
            closed = true
            strategy.bid.setShowing(false)
            handler.removeMessages(timeoutMessageWhat)
            loadedAd?.let {
                DGAdHandler.adManagerListener?.onAdHidden(
                    DGAdInfoFactory.createAdInfo(
                        it, dgAdBid, DGAdType.RewardedVideo, grade, strategy.token, impressionId
                    )
                )
            }
            removeLoadedAd()
            impressionId = ""
        }

        override fun onRewardedVideoCompleted() {
            DGAdLog.d(TAG, "Facebook RewardedVideo RewardedVideoCompleted")
            loadedAd?.let {
                // The reward is sent with an empty name and an amount of 0, along with the
                // completion event.
                DGAdHandler.adManagerListener?.onUserRewarded(
                    DGAdInfoFactory.createAdInfo(
                        it, dgAdBid, DGAdType.RewardedVideo, grade, strategy.token, impressionId
                    ), DGAdReward("", 0)
                )
                DGAdHandler.adManagerListener?.onRewardedVideoCompleted(
                    DGAdInfoFactory.createAdInfo(
                        it, dgAdBid, DGAdType.RewardedVideo, grade, strategy.token, impressionId
                    )
                )
            }
        }

        /**
         * Does nothing if showAd never picked an entry. The grade counters are reduced using this
         * listener's grade, while the shared high/middle count is reduced using the grade stored
         * in the shown cache entry.
         */
        private fun removeLoadedAd() {
            if (strategy.cacheData == null) return
            strategy.removeAd(strategy.cacheData?.ad)
            when (grade) {
                DGAdGrade.High -> adConfig.cachedHighCount--
                DGAdGrade.Middle -> adConfig.cachedMiddleCount--
                DGAdGrade.Low -> adConfig.cachedLowCount--
                else -> DGAdLog.e(TAG, "Facebook 价格等级移除失败")
            }
            if (DGAdGrade.isHighOrMiddle(strategy.cacheData!!.grade)) {
                strategy.highOrMiddleNumber.decrementAndGet()
            }
        }
    }
}
