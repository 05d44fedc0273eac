/*
 * Loads AdMob interstitial ads on a timer loop, caches them in either a priced waterfall list or a
 * bidding list, and shows them from those caches. Each timer tick checks the cache limits in
 * canLoad and, if they pass, fires one request. The load callback grades the ad, files it, sets a
 * new delay from requestInterval and restarts the timer through load(). showAd takes from the
 * priced list before the bidding list, and the full-screen callback tracks the showing flag and
 * removes the shown ad. It also keeps the high/middle counter, which is shared with the caller
 * through an AtomicInteger, in step with the caches.
 */
package com.melteno.strategy_admob.strategy

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdMedian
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
import com.melteno.strategy_admob.parse.AdmobInterstitialParseAdConfig
import com.melteno.strategy_admob.utils.DGAdInfoFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Random
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * Admob-插屏广告管理器
 *
 */
class AdmobInterstitialStrategy(
    private val activity: Activity,
    private val adConfig: AdmobInterstitialParseAdConfig,
    private val highOrMiddleNumber: AtomicInteger,
) : BaseStrategy<InterstitialAd>() {
    private val unitId by lazy { adConfig.unitId }
    /**
     * Set true when an ad is displayed and cleared on dismiss, on show failure or after the
     * 60-second handler timeout; while true, canLoad refuses every tick.
     */
    private var showing = false
    /**
     * Remembered so that load() can re-pause a timer it has just restarted.
     */
    private var paused = false
    /**
     * The ad last handed to show; the full-screen callbacks read its grade and ignore click,
     * dismiss and display events while it is null.
     */
    private var currentCacheData: AdCacheData<InterstitialAd>? = null
    /**
     * Tells removeCurrentAd which of the two lists holds the ad being shown.
     */
    private var usingBidding = false
    /**
     * Debug record of the most recent request, marked successful in onAdLoaded.
     */
    private var startData: DebugStartData? = null
    /**
     * Saved by showAd and attached to click, hide and display info for the ad shown.
     */
    private var token: String = ""

    init {
        // On each tick, on the main thread, either one request is fired or load() restarts the
        // timer, so the limits are checked again after another period.
        dgAdTimer = DGAdTimer().apply {
            setDGAdTimerListener(object : DGAdTimer.DGAdTimerListener {
                override fun onTimerResult() {
                    DGAdHandler.postInMain {
                        if (canLoad()) {
                            val adRequest = AdRequest.Builder().build()
                            InterstitialAd.load(
                                activity,
                                unitId,
                                adRequest,
                                MyInterstitialAdLoadCallback(this@AdmobInterstitialStrategy)
                            )
                            DebugDataStatistic.addAdmobFsStartTimes()
                            val startData =
                                DebugStartData(System.currentTimeMillis(), false)
                            this@AdmobInterstitialStrategy.startData = startData
                            DebugDataStatistic.addAdmobFsStartList(startData)
                        } else {
                            load()
                        }
                    }
                }
            })
        }
        // Only the first wait uses firstDelayTime; the load callbacks replace it with a delay
        // derived from requestInterval.
        dgAdTimer?.setTime(adConfig.firstDelayTime)
    }

    /**
     * Does not request an ad itself; it only starts the timer, and the request happens on the
     * tick. If AdMob is not initialised or requestInterval is empty, it returns without starting
     * the timer, and nothing loads until load() is called again.
     */
    override fun load() {
        if (!AdmobHelper.isAdmobInit) {
            DGAdLog.e(TAG, "Admob 未初始化成功")
            return
        }
        if (adConfig.requestInterval.size == 0) {
            DGAdLog.e(TAG, "Admob 请求间隔为未配置")
            DGAdHandler.onException("Admob 请求间隔为未配置")
            return
        }
        DGAdLog.d(TAG, "开始加载Admob Interstitial广告：$unitId")
        dgAdTimer?.start()
        // Starting and then pausing keeps the timer armed, so resume() can continue it.
        if (paused) {
            dgAdTimer?.pause()
        }
    }

    override fun pause() {
        paused = true
        DGAdLog.d(TAG, "Admob Interstitial暂停")
        dgAdTimer?.pause()
    }

    override fun resume() {
        paused = false
        dgAdTimer?.resume()
        DGAdLog.d(TAG, "Admob Interstitial恢复")
    }

    /**
     * Returns false when both caches are empty or the activity is finishing or destroyed.
     * Otherwise it shows one ad and returns true once show() has been called, before any display
     * callback arrives.
     */
    override fun showAd(token: String, adPlatform: Long?): Boolean {
        if (adCacheList.isEmpty() && adBiddingCacheList.isEmpty()) {
            return false
        }
        if (activity.isDestroyed || activity.isFinishing) {
            return false
        }
        this.token = token // 保存token
        return when {
            // If the priced list is non-empty but fetchShowAd returns null, the result is false
            // and the bidding list is not tried.
            adCacheList.isNotEmpty() -> {
                currentCacheData = fetchShowAd(adPlatform)
                if (currentCacheData == null) {
                    return false
                }
                // The ad is only flagged here; it leaves its list in onAdShowedFullScreenContent
                // or in onAdFailedToShowFullScreenContent.
                currentCacheData?.used = true
                currentCacheData?.ad?.show(activity)
                usingBidding = false
                true
            }

            adBiddingCacheList.isNotEmpty() -> {
                currentCacheData = fetchBiddingShowAd(adPlatform)
                if (currentCacheData == null) {
                    return false
                }
                currentCacheData?.used = true
                currentCacheData?.ad?.show(activity)
                usingBidding = true
                return true
            }

            else -> false
        }
    }

    /**
     * Every rule must pass; each of the three debug flags bypasses its own rule. Rule 1: with
     * inter_hm_count 2 and a counter of 2, loading stops.
     */
    private fun canLoad(): Boolean {
        val admobRule1 =
            highOrMiddleNumber.get() < adConfig.options.optInt("inter_hm_count") || DataTransferStation.debugSettings.optBoolean(
                "isDebugRemoveAdmobInterRule1"
            )
        if (!admobRule1) {
            DGAdLog.e(TAG, "Interstitial 高中级缓存已满，停止加载")
            return false
        }
        // Rule 2 compares the total of both lists with inter_max_count, e.g. one priced plus one
        // bidding ad against a limit of 2 stops loading. The fallback of 2 applies only when the
        // whole "admob" object is absent; a missing key inside it gives optInt's 0.
        val admobRule2 =
            (adCacheList.size + adBiddingCacheList.size) < (adConfig.strategy.optJSONObject("admob")
                ?.optInt("inter_max_count") ?: run {
                DGAdLog.e(
                    "AdmobInterstitialConfig",
                    "配置错误：admob inter_max_count is null"
                ); 2
            }) || DataTransferStation.debugSettings.optBoolean("isDebugRemoveAdmobInterRule2")
        if (!admobRule2) {
            DGAdLog.e(TAG, "Admob Interstitial缓存已满，停止加载")
            return false
        }
        // Rule 3 caps the bidding list alone, with the same fallback pattern giving 1.
        val admobRule3 =
            adBiddingCacheList.size < (adConfig.strategy.optJSONObject("admob")
                ?.optInt("inter_max_bidding_count") ?: run {
                DGAdLog.e(
                    "AdmobInterstitialConfig",
                    "配置错误：admob inter_max_bidding_count is null"
                ); 1
            }) || DataTransferStation.debugSettings.optBoolean("isDebugRemoveAdmobInterRule3")
        if (!admobRule3) {
            DGAdLog.e(TAG, "Admob bidding Interstitial缓存已满，停止加载")
            return false
        }
        // These checks are made after the cache limits, so while an ad is showing or the strategy
        // is paused, ticks do nothing but reschedule.
        if (showing) {
            DGAdLog.e(TAG, "Admob bidding Interstitial 正在展示")
            return false
        }
        if (paused) {
            return false
        }
        return true
    }

    private fun stopTimer() {
        dgAdTimer?.stop()
    }

    /**
     * A new instance is created for each request and carries the grade of that one load.
     */
    private class MyInterstitialAdLoadCallback(private val strategy: AdmobInterstitialStrategy) :
        InterstitialAdLoadCallback() {
        private val adConfig by lazy { strategy.adConfig }
        private val dgAdTimer by lazy { strategy.dgAdTimer }
        /**
         * Stays Low for bidding ads; only the priced path replaces it.
         */
        private var grade = DGAdGrade.Low
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            super.onAdLoaded(interstitialAd)
            // When no loaded adapter info is present, the ad is not cached, but the paid listener
            // and the reschedule below still run.
            interstitialAd.responseInfo.loadedAdapterResponseInfo?.let { it ->
                val debugSourceName =
                    if (DataTransferStation.debugSettings.optBoolean("isDebugRemoveAdmobInterRule4", false) && Random().nextInt(
                            2
                        ) == 0
                    ) "ecpm25" else ""
                // A source name containing "ecpm" marks a waterfall ad whose price is encoded in
                // that name.
                if (it.adSourceName.contains("ecpm") || debugSourceName.contains("ecpm")) {
                    DGAdLog.d(TAG, "加载Admob Interstitial成功")
                    var price = 0.0
                    if (it.adSourceName.contains("ecpm")) {
                        price = parseEcpm(it.adSourceName)
                    } else {
                        if (debugSourceName.contains("ecpm")) {
                            price = parseEcpm(debugSourceName)
                        }
                    }
                    DGAdHandler.onException("成功加载到admob瀑布流 价格为$price")
                    grade = adConfig.fetchPriceGradle(price)
                    if (DGAdGrade.isHighOrMiddle(grade)) {
                        // The fill statistic is recorded only at the moment the counter reaches
                        // exactly inter_hm_count, not on later increments.
                        if (strategy.highOrMiddleNumber.incrementAndGet() ==
                            adConfig.options.optInt("inter_hm_count")
                        ) {
                            DebugDataStatistic.addFsAllFillList()
                        }
                    }
                    interstitialAd.fullScreenContentCallback =
                        MyFullScreenContentCallback(strategy, interstitialAd, price)
                    // The last argument is the price times the channel ratio, the same value
                    // checkBiddingPrice later writes to sortPrice; with a price of 25 and a ratio
                    // of 0.8 it is 20.
                    val adCacheData = AdCacheData(
                        interstitialAd,
                        grade,
                        DGAdUtil.stringToPlatform("adsense"),
                        false,
                        price,
                        DGAdMedian.Admob,
                        adConfig.getChannelInterRatio("admob"),
                        price * adConfig.getChannelInterRatio("admob")
                    )
                    // An "ecpm" name that parses to 0.0, such as "ecpmx", sends the ad to the
                    // bidding list with its waterfall grade, and checkBiddingPrice is not run for
                    // it.
                    if (price == 0.0) {
                        DebugDataStatistic.addAdmobFsCacheList(adCacheData)
                        strategy.pushBiddingAd(adCacheData)
                    } else {
                        DebugDataStatistic.addAdmobFsCacheList(adCacheData)
                        strategy.pushAd(adCacheData)
                    }
                    DGAdHandler.adManagerListener?.onAdLoaded(
                        DGAdInfoFactory.createInterstitialInfo(interstitialAd, price, grade = grade)
                    )
                } else {
                    // A bidding ad has no price yet; it is cached at 0.0 with grade Low until
                    // checkBiddingPrice fills in a price.
                    DGAdLog.d(TAG, "加载Admob Interstitial bidding成功")
                    interstitialAd.fullScreenContentCallback =
                        MyFullScreenContentCallback(strategy, interstitialAd, 0.0)
                    val adCacheData = AdCacheData(
                        interstitialAd,
                        grade,
                        DGAdUtil.stringToPlatform("adsense"),
                        false,
                        0.0,
                        DGAdMedian.Admob,
                        adConfig.getChannelInterRatio("admob"),
                        0.0
                    )
                    DebugDataStatistic.addAdmobFsCacheList(adCacheData)
                    strategy.pushBiddingAd(adCacheData)
                    // Runs after the push, so the bidding list is non-empty; only its first entry
                    // can be repriced.
                    checkBiddingPrice(strategy)
                    DGAdHandler.adManagerListener?.onAdLoaded(
                        DGAdInfoFactory.createInterstitialInfo(interstitialAd)
                    )
                }
                DebugDataStatistic.addAdmobFsCacheSuccess()
                strategy.startData?.let {
                    it.success = true
                    DebugDataStatistic.updateAdmobFsStartList(it)
                }
            }
            // valueMicros divided by 1000 is the value per thousand impressions; for example,
            // 25000 micros gives 25.0.
            interstitialAd.setOnPaidEventListener {
                val realPrice = it.valueMicros / 1000.0
                val price =
                    (adConfig.getChannelInterRatio("admob") * realPrice).toFloat()
                // Both prices are stored; the unweighted one is what checkBiddingPrice reads to
                // price the next bidding ad.
                DGAdSharedPreferences.putFloat(
                    strategy.activity,
                    LAST_SHOW_FULL_PRICE,
                    price
                )
                DGAdSharedPreferences.putFloat(
                    strategy.activity,
                    LAST_REAL_SHOW_FULL_PRICE,
                    realPrice.toFloat()
                )
                DGAdLog.d(
                    TAG,
                    "更新入本地的价格 $price 真实的价格 $realPrice"
                )
                // When the precision is UNKNOWN, revenue is reported without the price or
                // currency.
                if (it.precisionType == AdValue.PrecisionType.UNKNOWN) {
                    DGAdHandler.adRevenueListener?.onAdRevenuePaid(
                        DGAdInfoFactory.createInterstitialInfo(interstitialAd)
                    )
                } else {
                    DGAdHandler.adRevenueListener?.onAdRevenuePaid(
                        DGAdInfoFactory.createInterstitialInfo(
                            interstitialAd,
                            price = realPrice,
                            currencyCode = it.currencyCode
                        )
                    )
                }
            }
            // A success resets the retry count, so fetchTime gets attempt 0. The timer is stopped,
            // given the new delay, then restarted through load(), which also reapplies the init,
            // config and pause checks.
            strategy.retryAttempt = 0
            val fetchTime = strategy.fetchTime(
                0,
                adConfig.requestInterval
            )
            strategy.stopTimer()
            dgAdTimer?.setTime(fetchTime)
            strategy.load()
        }

        /**
         * Each failure raises retryAttempt and passes it to fetchTime with requestInterval; the
         * count returns to 0 only on the next success.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            DGAdLog.e(
                TAG,
                "加载Admob Interstitial失败：${loadAdError.code} - ${loadAdError.message}"
            )
            val errorMsg = loadAdError.message
            // Failures whose message contains "timeout" are counted separately in the debug
            // statistics.
            if (errorMsg.lowerContains("timeout")) {
                DebugDataStatistic.addAdmobFsTimeout()
            }
            strategy.retryAttempt = strategy.retryAttempt + 1
            val fetchTime = strategy.fetchTime(
                strategy.retryAttempt,
                adConfig.requestInterval
            )
            strategy.stopTimer()
            dgAdTimer?.setTime(fetchTime)
            strategy.load()
            DGAdHandler.adManagerListener?.onAdLoadFailed(
                strategy.unitId,
                errorMsg
            )
        }
    }

    /**
     * One instance is bound to each loaded ad, and price is fixed at load time, so a bidding ad
     * reports 0.0 even after checkBiddingPrice reprices its cache entry.
     */
    private class MyFullScreenContentCallback(
        private val strategy: AdmobInterstitialStrategy,
        private val interstitialAd: InterstitialAd,
        private val price: Double
    ) : FullScreenContentCallback() {
        /**
         * A new UUID is created on each display and cleared on dismiss, so click and hide events
         * share the id of the display that preceded them.
         */
        private var showId = ""
        private val timeoutWhat = 100
        /**
         * The main-looper handler releases the showing flag if no dismiss arrives within 60
         * seconds, so loading can resume.
         */
        private val handler = object : Handler(Looper.getMainLooper()) {
            override fun dispatchMessage(msg: Message) {
                super.dispatchMessage(msg)
                when (msg.what) {
                    timeoutWhat -> {
                        DGAdLog.d(TAG, "Admob Interstitial 回调等待时间已到，继续请求")
                        strategy.showing = false
                    }
                }
            }
        }

        /**
         * The grade comes from currentCacheData, which is the ad most recently passed to show, not
         * necessarily this callback's ad.
         */
        override fun onAdClicked() {
            if (strategy.currentCacheData == null) {
                return
            }
            DGAdLog.d(TAG, "Admob Interstitial onAdClick")
            DGAdHandler.adManagerListener?.onAdClicked(
                DGAdInfoFactory.createInterstitialInfo(
                    interstitialAd,
                    grade = strategy.currentCacheData!!.grade,
                    token = strategy.token,
                    showId = showId
                )
            )
        }

        /**
         * Clears showing and cancels the timeout before reporting the hide. It then rechecks the
         * bidding price, because a paid event during the display may have stored a new real price.
         */
        override fun onAdDismissedFullScreenContent() {
            if (strategy.currentCacheData == null) {
                return
            }
            DGAdLog.d(TAG, "Admob Interstitial广告关闭")
            strategy.showing = false
            handler.removeMessages(timeoutWhat)
            DGAdHandler.adManagerListener?.onAdHidden(
                DGAdInfoFactory.createInterstitialInfo(
                    interstitialAd,
                    grade = strategy.currentCacheData!!.grade,
                    token = strategy.token,
                    showId = showId
                )
            )
            checkBiddingPrice(strategy)
            showId = ""
        }

        /**
         * There is no null guard here; removeCurrentAd returns on its own when currentCacheData is
         * null.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            DGAdLog.e(
                TAG,
                "Admob Interstitial广告展示失败：${adError.code} - ${adError.message}"
            )
            strategy.showing = false
            handler.removeMessages(timeoutWhat)
            removeCurrentAd()
            DGAdHandler.adManagerListener?.onAdDisplayFailed(
                DGAdInfoFactory.createInterstitialInfo()
            )
        }

        override fun onAdImpression() {
            DGAdLog.d(TAG, "Admob Interstitial onAdImpression")
        }

        /**
         * The ad leaves the cache as soon as it is displayed, so it cannot be offered twice, and
         * the 60-second release timer is armed.
         */
        override fun onAdShowedFullScreenContent() {
            if (strategy.currentCacheData == null) {
                return
            }
            DGAdLog.d(TAG, "Admob Interstitial广告展示 - 价格" + price)
            showId = UUID.randomUUID().toString()
            strategy.showing = true
            DGAdHandler.adManagerListener?.onAdDisplayed(
                DGAdInfoFactory.createInterstitialInfo(
                    interstitialAd,
                    price,
                    grade = strategy.currentCacheData!!.grade,
                    token = strategy.token,
                    showId = showId
                )
            )
            removeCurrentAd()
            handler.sendEmptyMessageDelayed(timeoutWhat, (60 * 1000).toLong())
        }

        /**
         * The decrement pairs with the increments made in onAdLoaded and checkBiddingPrice for
         * high- or middle-grade ads.
         */
        private fun removeCurrentAd() {
            val adCacheData = strategy.currentCacheData ?: return
            if (!strategy.usingBidding) {
                strategy.removeAd(adCacheData.ad)
            } else {
                strategy.removeBiddingAd(adCacheData.ad)
            }
            if (DGAdGrade.isHighOrMiddle(adCacheData.grade)) {
                strategy.highOrMiddleNumber.decrementAndGet()
            }
        }
    }

    companion object {
        private const val LAST_SHOW_FULL_PRICE = "last_admob_show_fs_price"
        private const val LAST_REAL_SHOW_FULL_PRICE = "last_admob_show_fs_real_price"
        private const val TAG = "Interstitial-AdmobStrategy"

        /**
         * 检查bidding的价格，如果是0的话，再看真实数值
         *
         * @param strategy AdmobInterstitialStrategy
         */
        private fun checkBiddingPrice(strategy: AdmobInterstitialStrategy) {
            // Only the first bidding entry is touched, and only while its realPrice is 0.0. It
            // takes the last real paid price, or 0.0 if none has been stored, and derives
            // sortPrice and grade from that price.
            if (strategy.adBiddingCacheList.size == 0) {
                DGAdLog.d(TAG, "当前无bidding")
            } else {
                val firstBidding = strategy.adBiddingCacheList[0]
                if (firstBidding.realPrice == 0.0) {
                    val realPrice =
                        DGAdSharedPreferences.getFloat(
                            strategy.activity,
                            LAST_REAL_SHOW_FULL_PRICE,
                            0.0f
                        )
                            .toDouble()
                    firstBidding.realPrice = realPrice
                    firstBidding.sortPrice =
                        strategy.adConfig.getChannelInterRatio("admob") * realPrice// 更新排序价格
                    firstBidding.grade =
                        strategy.adConfig.fetchPriceGradle(realPrice)
                    if (DGAdGrade.isHighOrMiddle(firstBidding.grade)) {
                        if (strategy.highOrMiddleNumber.incrementAndGet() ==
                            strategy.adConfig.options.optInt("inter_hm_count")
                        ) {
                            DebugDataStatistic.addFsAllFillList()
                        }
                    }
                    DGAdLog.d(TAG, "已替换Admob首个广告的价格 $realPrice 等级 ${firstBidding.grade.name}")
                } else {
                    DGAdLog.d(TAG, "首个Admob已有价格")
                }
            }
        }

        /**
         * Replaces every "ecpm" with "|", splits on "|" and parses the second piece: "ecpm25"
         * becomes ["", "25"], giving 25.0, and "abc_ecpm12.5" gives 12.5. A name without "ecpm",
         * or with a non-numeric second piece, throws and yields 0.0.
         */
        private fun parseEcpm(sourceName: String): Double {
            return try {
                val split = sourceName.replace("ecpm", "|")
                    .split("|")
                split[1].toDouble()
            } catch (e: Exception) {
                0.0
            }
        }
    }
}
