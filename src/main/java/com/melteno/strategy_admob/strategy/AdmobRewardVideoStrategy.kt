/*
 * Keeps a pool of AdMob rewarded ads filled on a repeating timer and shows them on demand. Each
 * timer tick runs requestRewardedAd on the main thread. That method checks canLoadAd and then
 * calls RewardedAd.load. Both load outcomes stop the timer, set a new interval from retryAttempt
 * and call load() again, so requests keep looping. Ads whose adapter source name carries an ecpm
 * price go into adCacheList; the rest go into adBiddingCacheList at price 0.0 and may later take
 * the last paid price saved in shared preferences. showAd takes from the priced list first, and
 * the full-screen callback removes the shown ad, adjusts the shared high-or-middle counter and
 * clears isShowing on dismissal or after a 60-second fallback.
 */
package com.melteno.strategy_admob.strategy

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdTimer
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdSharedPreferences
import com.melteno.googlead.common.utils.DGAdUtil
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.DebugStartData
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.strategy_admob.AdmobHelper
import com.melteno.strategy_admob.parse.AdmobRewardVideoParseAdConfig
import com.melteno.strategy_admob.utils.DGAdInfoFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.Random
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * highOrMiddleNumber is supplied by the caller and counts cached ads graded high or middle. It is
 * incremented when such an ad loads or is priced late, decremented when a shown ad is released,
 * and compared with rv_hm_count in canLoadAd.
 */
class AdmobRewardVideoStrategy(
    private val activity: Activity,
    private val adConfig: AdmobRewardVideoParseAdConfig,
    private val highOrMiddleNumber: AtomicInteger,
) : BaseStrategy<RewardedAd>() {
    private val logTag = "RewardVideo-AdmobStrategy"
    private val unitId by lazy {
        adConfig.unitId
    }
    /**
     * True from onAdShowedFullScreenContent until dismissal, a show failure or the delayed
     * 60-second message; while true, canLoadAd refuses new requests.
     */
    private var isShowing = false

    /**
     * Set by pause and cleared by resume; load re-pauses a restarted timer while it is set, and
     * canLoadAd refuses requests while it is true.
     */
    private var isPaused = false
    /**
     * Entry handed out by the latest showAd call; the full-screen callbacks read its grade, and
     * releaseAd removes its ad from the list chosen by isBidding.
     */
    private var currentCache: BaseStrategy.AdCacheData<RewardedAd>? = null
    private var isBidding = false
    /**
     * Debug record of the latest request start, marked successful when that request loads with
     * adapter info.
     */
    private var startData: DebugStartData? = null

    /**
     * Caller's token from the latest showAd, attached to the display, click, hide and reward
     * events.
     */
    private var token = ""

    /**
     * The timer exists before any load; its first run waits firstDelayTime, and later runs use
     * whatever interval the load callbacks set.
     */
    init {
        dgAdTimer = DGAdTimer()
        dgAdTimer?.setDGAdTimerListener(object : DGAdTimer.DGAdTimerListener {
            override fun onTimerResult() {
                DGAdHandler.postInMain {
                    requestRewardedAd(this@AdmobRewardVideoStrategy)
                }
            }
        })
        dgAdTimer?.setTime(adConfig.firstDelayTime)
    }

    /**
     * Does not request an ad itself; it only restarts the timer, whose tick makes the request. If
     * AdMob is not initialized or requestInterval is empty, the timer is not started and the
     * request loop ends there.
     */
    override fun load() {
        if (!AdmobHelper.isAdmobInit) {
            DGAdLog.e(logTag, "Admob 未初始化成功")
            return
        }
        if (adConfig.requestInterval.isEmpty()) {
            DGAdLog.e(logTag, "Admob 请求间隔为未配置")
            DGAdHandler.onException("Admob 请求间隔为未配置")
            return
        }
        DGAdLog.d(
            logTag, "开始加载Admob RewardVideo广告：$unitId"
        )
        dgAdTimer?.start()
        // A restart while paused leaves the timer paused until resume is called.
        if (isPaused) {
            dgAdTimer?.pause()
        }
    }

    override fun pause() {
        isPaused = true
        DGAdLog.d(logTag, "Admob RewardVideo暂停")
        dgAdTimer?.pause()
    }

    override fun resume() {
        isPaused = false
        dgAdTimer?.resume()
        DGAdLog.d(logTag, "Admob RewardVideo恢复")
    }

    /**
     * Priced ads are shown before bidding ads. When the reward is earned, both report
     * onUserRewarded with an empty reward of 0, then completion.
     */
    override fun showAd(token: String, adPlatform: Long?): Boolean {
        // Returns false without changing any state when both lists are empty or the activity is
        // finishing or destroyed.
        if (adCacheList.isEmpty() && adBiddingCacheList.isEmpty()) return false
        if (activity.isDestroyed || activity.isFinishing) return false

        // Stored before showing so the full-screen callbacks and the reward listener can report
        // it.
        this.token = token
        if (adCacheList.isNotEmpty()) {
            // If fetchShowAd returns null for this platform, nothing is shown and the bidding list
            // is not tried.
            currentCache = fetchShowAd(adPlatform)
            if (currentCache == null) return false
            currentCache?.used = true
            // The lambda is the reward listener; it runs when the reward is earned and forwards to
            // onRewardEarned.
            currentCache?.ad?.show(activity) {
                onRewardEarned(this, token, it)
            }
            // Recorded so releaseAd removes the ad from the priced list rather than the bidding
            // list.
            isBidding = false
            return true
        }
        // Reached only when the priced list is empty.
        if (adBiddingCacheList.isNotEmpty()) {
            currentCache = fetchBiddingShowAd(adPlatform)
            if (currentCache == null) return false
            currentCache?.used = true
            currentCache?.ad?.show(activity) {
                onRewardEarned(this, token, it)
            }
            isBidding = true
            return true
        }
        return false
    }

    /**
     * A new instance is built for each request, so grade starts at Low for every load. An ad on
     * the bidding path keeps Low until fillFirstBiddingPrice regrades it.
     */
    class MyRewardedAdLoadCallback(private val strategy: AdmobRewardVideoStrategy) :
        RewardedAdLoadCallback() {
        private val logTag = "RewardVideo-AdmobStrategy"
        private val adConfig by lazy { strategy.adConfig }
        private val dgAdTimer by lazy { strategy.dgAdTimer }
        private var grade = DGAdGrade.Low

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            super.onAdLoaded(rewardedAd)
            // Caching and load reporting happen only when loadedAdapterResponseInfo is present;
            // the paid listener and the timer rescheduling below run either way.
            rewardedAd.responseInfo.loadedAdapterResponseInfo?.let {
                // With the debug flag set, half of the loads take a made-up ecpm25 source name, so
                // the priced path runs even without an ecpm source.
                val debugUseEcpm =
                    DataTransferStation.debugSettings.optBoolean(
                        "isDebugRemoveAdmobRewardRule4",
                        false
                    ) && Random().nextInt(2) == 0
                val debugSourceName = if (debugUseEcpm) "ecpm25" else ""
                // 如果没找到ecpm，表示是走bidding价格
                if (it.adSourceName.contains("ecpm") || debugSourceName.contains("ecpm")) {
                    DGAdLog.d(logTag, "加载Admob RewardVideo成功")
                    val realPrice = when {
                        it.adSourceName.contains("ecpm") -> parseEcpm(it.adSourceName)
                        debugSourceName.contains("ecpm") -> parseEcpm(debugSourceName)
                        else -> 0.0
                    }
                    grade = adConfig.fetchPriceGradle(realPrice)
                    // Reaching rv_hm_count exactly adds one debug record; later increments past
                    // that count do not add it again.
                    if (DGAdGrade.isHighOrMiddle(grade)) {
                        val count = strategy.highOrMiddleNumber.incrementAndGet()
                        if (count == adConfig.options.optInt("rv_hm_count")) {
                            DebugDataStatistic.addRvAllFillList()
                        }
                    }
                    // The callback keeps the load-time price, which onAdShowedFullScreenContent
                    // reports with the display event.
                    rewardedAd.fullScreenContentCallback =
                        MyFullScreenContentCallback(strategy, rewardedAd, realPrice)
                    // sortPrice is realPrice scaled by the admob channel ratio. For example, 25.0
                    // with a ratio of 0.8 gives 20.0.
                    val cacheData = BaseStrategy.AdCacheData(
                        rewardedAd,
                        grade,
                        DGAdUtil.stringToPlatform("adsense"),
                        false,
                        realPrice,
                        DGAdMedian.Admob,
                        adConfig.getChannelRvRatio("admob"),
                        realPrice * adConfig.getChannelRvRatio("admob")
                    )
                    // A source name that contained ecpm but parsed to 0.0 is cached like a bidding
                    // ad.
                    when (realPrice) {
                        0.0 -> {
                            DebugDataStatistic.addAdmobRvCacheList(cacheData)
                            strategy.pushBiddingAd(cacheData)
                        }
                        else -> {
                            DebugDataStatistic.addAdmobRvCacheList(cacheData)
                            strategy.pushAd(cacheData)
                        }
                    }
                    DGAdHandler.adManagerListener?.onAdLoaded(
                        DGAdInfoFactory.createRewardedInfo(
                            rewardedAd,
                            realPrice,
                            grade = grade
                        )
                    )
                } else {
                    // Sources without ecpm in the name are cached at price 0.0 with grade Low and
                    // priced afterwards from the last paid value.
                    DGAdLog.d(logTag, "加载Admob RewardVideo bidding成功")
                    rewardedAd.fullScreenContentCallback =
                        MyFullScreenContentCallback(strategy, rewardedAd, 0.0)
                    val cacheData = BaseStrategy.AdCacheData(
                        rewardedAd,
                        grade,
                        DGAdUtil.stringToPlatform("adsense"),
                        false,
                        0.0,
                        DGAdMedian.Admob,
                        adConfig.getChannelRvRatio("admob"),
                        0.0,
                    )
                    DebugDataStatistic.addAdmobRvCacheList(cacheData)
                    strategy.pushBiddingAd(cacheData)
                    // Runs after the push, so if the first bidding entry still has price 0.0 it is
                    // priced now.
                    fillFirstBiddingPrice(strategy)
                    DGAdHandler.adManagerListener?.onAdLoaded(
                        DGAdInfoFactory.createRewardedInfo(
                            rewardedAd
                        )
                    )
                }
                DebugDataStatistic.addAdmobRvCacheSuccess()
                strategy.startData?.let {
                    it.isSuccess = true
                    DebugDataStatistic.updateAdmobRvStartList(it)
                }
            }

            // Example: valueMicros 2500 gives realPrice 2.5, the micros value scaled to a
            // per-thousand figure; with a ratio of 0.8 the stored price is 2.0.
            // fillFirstBiddingPrice later reads the saved real price.
            rewardedAd.onPaidEventListener = OnPaidEventListener { adValue ->
                val realPrice = adValue.valueMicros / 1000.0
                val price = (realPrice * adConfig.getChannelRvRatio("admob")).toFloat()
                DGAdSharedPreferences.putFloat(
                    strategy.activity,
                    "last_admob_show_rv_price",
                    price
                )
                DGAdSharedPreferences.putFloat(
                    strategy.activity,
                    "last_admob_show_rv_real_price",
                    realPrice.toFloat()
                )
                DGAdLog.d(logTag, "更新入本地的价格 $price 真实的价格 $realPrice")
                // With UNKNOWN precision, the revenue event is sent without the price or currency
                // code.
                if (adValue.precisionType == AdValue.PrecisionType.UNKNOWN) {
                    DGAdHandler.adRevenueListener?.onAdRevenuePaid(
                        DGAdInfoFactory.createRewardedInfo(
                            rewardedAd
                        )
                    )
                } else {
                    DGAdHandler.adRevenueListener?.onAdRevenuePaid(
                        DGAdInfoFactory.createRewardedInfo(
                            rewardedAd,
                            realPrice,
                            adValue.currencyCode
                        )
                    )
                }
            }
            // A success resets the backoff, so the next interval comes from retryAttempt 0.
            strategy.retryAttempt = 0
            val interval = strategy.fetchTime(
                strategy.retryAttempt,
                adConfig.requestInterval
            )
            // Stop, then setTime, then load restarts the timer with the new interval; load's own
            // checks can still end the loop.
            strategy.dgAdTimer?.stop()
            dgAdTimer?.setTime(interval)
            strategy.load()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            DGAdLog.e(
                logTag,
                "加载Admob RewardVideo失败：${loadAdError.code} - ${loadAdError.message}"
            )
            val reason = loadAdError.message
            // Load errors whose message contains timeout are also counted in the debug statistics.
            if (reason!!.lowerContains("timeout")) {
                DebugDataStatistic.addAdmobRvTimeout()
            }
            // Each failure raises the count passed to fetchTime, and a later success resets it to
            // 0.
            strategy.retryAttempt++
            val interval = strategy.fetchTime(
                strategy.retryAttempt, adConfig.requestInterval
            )
            strategy.dgAdTimer?.stop()
            dgAdTimer?.setTime(interval)
            strategy.load()
            DGAdHandler.adManagerListener?.onAdLoadFailed(
                strategy.unitId, reason
            )
        }

        /**
         * Returns the text after the first ecpm marker as a number. For example, ecpm25 becomes
         * |25, which splits into an empty string and 25 and gives 25.0. A missing segment or
         * non-numeric text yields 0.0.
         */
        private fun parseEcpm(adSourceName: String): Double {
            var ecpm = 0.0
            try {
                val priceString = adSourceName.replace("ecpm", "|").split("|")
                ecpm = priceString[1].toDouble()
            } catch (_: Exception) {

            }
            return ecpm
        }
    }

    /**
     * One instance is created per loaded ad and holds that ad's load-time price; it reads the
     * strategy's currentCache, which refers to the most recently shown ad.
     */
    class MyFullScreenContentCallback(
        private val strategy: AdmobRewardVideoStrategy,
        private val rewardedAd: RewardedAd,
        private val price: Double
    ) : FullScreenContentCallback() {
        private val logTag = "RewardVideo-AdmobStrategy"
        private val messageWhat = 101
        private var showId = ""
        /**
         * Fallback timer: releaseAd posts messageWhat with a 60-second delay, and unless dismissal
         * removes the message first, isShowing is cleared so loading can resume.
         */
        private val handler = object : Handler(Looper.getMainLooper()) {
            override fun dispatchMessage(msg: Message) {
                super.dispatchMessage(msg)
                if (msg.what == messageWhat) {
                    DGAdLog.d(logTag, "Admob RewardVideo 回调等待时间已到，继续请求")
                    strategy.isShowing = false
                }
            }
        }

        /**
         * Removes the shown entry from the list matching isBidding, gives back its high-or-middle
         * slot and arms the 60-second fallback. It does nothing when showAd has not set
         * currentCache.
         */
        private fun releaseAd() {
            strategy.currentCache ?: return
            if (!strategy.isBidding) {
                strategy.removeAd(strategy.currentCache!!.ad)
            } else {
                strategy.removeBiddingAd(strategy.currentCache!!.ad)
            }
            if (DGAdGrade.isHighOrMiddle(strategy.currentCache!!.grade)) {
                strategy.highOrMiddleNumber.decrementAndGet()
            }
            handler.sendEmptyMessageDelayed(messageWhat, 60000)
        }

        override fun onAdClicked() {
            strategy.currentCache ?: return
            DGAdLog.d(logTag, "Admob RewardVideo onAdClicked")
            DGAdHandler.adManagerListener?.onAdClicked(
                DGAdInfoFactory.createRewardedInfo(
                    rewardedAd,
                    grade = strategy.currentCache!!.grade,
                    token = strategy.token,
                    showId = showId
                )
            )
        }

        /**
         * Cancels the fallback and reports the hide with the same showId as the display. It then
         * tries to price whichever bidding entry is now first.
         */
        override fun onAdDismissedFullScreenContent() {
            strategy.currentCache ?: return
            DGAdLog.d(logTag, "Admob RewardVideo广告关闭")
            strategy.isShowing = false
            handler.removeMessages(messageWhat)
            DGAdHandler.adManagerListener?.onAdHidden(
                DGAdInfoFactory.createRewardedInfo(
                    rewardedAd,
                    grade = strategy.currentCache!!.grade,
                    token = strategy.token,
                    showId = showId
                )
            )
            fillFirstBiddingPrice(strategy)
            showId = ""
        }

        /**
         * Has no currentCache guard of its own; releaseAd returns early when nothing was shown.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            DGAdLog.e(
                logTag,
                "Admob RewardVideo广告展示失败：${adError.code} - ${adError.message}"
            )
            strategy.isShowing = false
            handler.removeMessages(messageWhat)
            DGAdHandler.adManagerListener?.onAdDisplayFailed(
                DGAdInfoFactory.createRewardedInfo()
            )
            releaseAd()
        }

        override fun onAdImpression() = Unit

        /**
         * Creates the showId shared by this showing's display, click and hide events. Releasing at
         * display time frees cache space, which new loads can use once isShowing clears.
         */
        override fun onAdShowedFullScreenContent() {
            strategy.currentCache ?: return
            DGAdLog.d(logTag, "Admob RewardVideo广告展示 - 价格:$price")
            showId = UUID.randomUUID().toString()
            strategy.isShowing = true
            DGAdHandler.adManagerListener?.onAdDisplayed(
                DGAdInfoFactory.createRewardedInfo(
                    rewardedAd,
                    price = price,
                    grade = strategy.currentCache!!.grade,
                    token = strategy.token,
                    showId = showId
                )
            )
            DGAdHandler.adManagerListener?.onRewardedVideoStarted(
                DGAdInfoFactory.createRewardedInfo(
                    rewardedAd,
                    price = price,
                    grade = strategy.currentCache!!.grade,
                    token = strategy.token,
                    showId = showId
                )
            )
            releaseAd()
        }
    }

    private companion object {
        private const val logTag = "RewardVideo-AdmobStrategy"
        /**
         * The reward is reported with an empty name and amount 0 whatever rewardItem holds,
         * followed at once by completion. Both events use currentCache, which showAd set before
         * calling show.
         */
        fun onRewardEarned(strategy: AdmobRewardVideoStrategy, token: String, rewardItem: RewardItem) {
            DGAdHandler.adManagerListener?.onUserRewarded(
                DGAdInfoFactory.createRewardedInfo(
                    rewardedAd = strategy.currentCache?.ad,
                    token = token
                ),
                DGAdReward("", 0)
            )
            DGAdHandler.adManagerListener?.onRewardedVideoCompleted(
                DGAdInfoFactory.createRewardedInfo(
                    rewardedAd = strategy.currentCache?.ad,
                    token = token
                )
            )
        }

        /**
         * Only the head of the bidding list is examined. When its price is 0.0, it takes the last
         * real price saved by the paid listener, or 0 if none was saved, and is regraded. For
         * example, a saved 3.0 with a ratio of 0.8 gives sortPrice 2.4.
         */
        fun fillFirstBiddingPrice(strategy: AdmobRewardVideoStrategy) {
            if (strategy.adBiddingCacheList.size == 0) {
                DGAdLog.d(logTag, "当前无bidding")
                return
            }
            val biddingCacheList = strategy.adBiddingCacheList
            if (biddingCacheList[0].realPrice == 0.0) {
                val price = DGAdSharedPreferences.getFloat(
                    strategy.activity,
                    "last_admob_show_rv_real_price",
                    0F
                ).toDouble()
                biddingCacheList[0].realPrice = price
                biddingCacheList[0].sortPrice = biddingCacheList[0].realPrice * strategy.adConfig.getChannelRvRatio("admob")
                biddingCacheList[0].grade = strategy.adConfig.fetchPriceGradle(price)
                // Same counter rule as in onAdLoaded: reaching rv_hm_count exactly adds one debug
                // record.
                if (DGAdGrade.isHighOrMiddle(biddingCacheList[0].grade)) {
                    val count = strategy.highOrMiddleNumber.incrementAndGet()
                    if (count == strategy.adConfig.options.optInt("rv_hm_count")) {
                        DebugDataStatistic.addRvAllFillList()
                    }
                }
                DGAdLog.d(
                    logTag,
                    "已替换Admob首个广告的价格 $price 等级 ${biddingCacheList[0].grade.name}"
                )
            } else {
                DGAdLog.d(logTag, "首个Admob已有价格")
            }
        }

        /**
         * Runs on the main thread from the timer tick. When loading is not allowed, load() only
         * restarts the timer, so the check repeats after the current interval.
         */
        fun requestRewardedAd(strategy: AdmobRewardVideoStrategy) {
            if (canLoadAd(strategy)) {
                val adRequest = AdRequest.Builder().build()
                RewardedAd.load(
                    strategy.activity,
                    strategy.unitId,
                    adRequest,
                    MyRewardedAdLoadCallback(strategy)
                )
                DebugDataStatistic.addAdmobRvStartTimes()
                // Kept on the strategy so the load callback can mark this start as successful.
                strategy.startData = DebugStartData(
                    System.currentTimeMillis(),
                    false
                )
                DebugDataStatistic.addAdmobRvStartList(strategy.startData!!)
            } else {
                strategy.load()
            }
        }

        /**
         * Checks run in order, and the first that fails stops the request: high-or-middle count,
         * total cache size, bidding cache size, an ad showing, then pause. Debug flags can turn
         * off the first three.
         */
        fun canLoadAd(strategy: AdmobRewardVideoStrategy): Boolean {
            // 如果缓存中高或中价格的总数达到设置的总数，则停止加载
            if (strategy.highOrMiddleNumber.get() >=
                strategy.adConfig.options.optInt("rv_hm_count") &&
                !DataTransferStation.debugSettings.optBoolean(
                    "isDebugRemoveAdmobRewardRule1",
                    false
                )
            ) {
                DGAdLog.e(
                    logTag,
                    "Admob RewardVideo 高中级缓存已满，停止加载"
                )
                return false
            }
            // 如果缓存中广告的总数达到设置的总数，则停止加载
            if (strategy.adCacheList.size + strategy.adBiddingCacheList.size >=
                (strategy.adConfig.strategy.optJSONObject("admob")?.optInt("rv_max_count")
                    ?: run {
                        DGAdLog.e(
                            "AdmobRewardVideoConfig",
                            "配置错误：admob rv_max_count is null"
                        )
                        2
                    }) &&
                !DataTransferStation.debugSettings.optBoolean(
                    "isDebugRemoveAdmobRewardRule2",
                    false
                )
            ) {
                DGAdLog.e(
                    logTag,
                    "Admob RewardVideo缓存已满，停止加载"
                )
                return false
            }
            // 如果缓存中bidding广告的总数达到设置的总数，则停止加载
            if (strategy.adBiddingCacheList.size >=
                (strategy.adConfig.strategy.optJSONObject("admob")?.optInt("rv_max_bidding_count")
                    ?: run {
                        DGAdLog.e(
                            "AdmobRewardVideoConfig",
                            "配置错误：admob rv_max_bidding_count is null"
                        )
                        1
                    }) &&
                !DataTransferStation.debugSettings.optBoolean(
                    "isDebugRemoveAdmobRewardRule3",
                    false
                )
            ) {
                DGAdLog.e(
                    logTag,
                    "Admob bidding RewardVideo缓存已满，停止加载"
                )
                return false
            }
            // 如果当前 admob 正在展示广告，则停止加载
            if (strategy.isShowing) {
                DGAdLog.e(
                    logTag,
                    "Admob bidding RewardVideo 正在展示"
                )
                return false
            }
            // 如果当前 admob 已暂停，则停止加载
            return !strategy.isPaused
        }
    }
}
