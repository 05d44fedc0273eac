/*
 * Runs a timed loop that requests Facebook interstitial bids through the bidding kit, sorts each
 * returned price into accept or reject, and reports the result to a registered callback. A
 * DGAdTimer tick is posted to the main thread. If canLoad allows it, startLoad records debug stats
 * and runs requestBid on a background executor; otherwise the timer is restarted. The bid response
 * handlers switch back to the main thread, clear the loading flag and pass the bid to
 * handleBidPrice or report the failure. Until setBidCallback is called, results reach no one
 * because every callback call is null-safe.
 */
package com.melteno.strategy_facebook.bid

import android.content.Context
import com.melteno.googlead.common.fundation.json.DoubleResultCallback
import com.melteno.googlead.common.model.DGAdTimer
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.DebugStartData
import com.melteno.strategy_facebook.parse.FacebookInterstitialParseAdConfig
import com.facebook.ads.BidderTokenProvider
import com.facebook.biddingkit.bidders.BidResponseCallback
import com.facebook.biddingkit.bidders.BidderWithNotifier
import com.facebook.biddingkit.facebook.bidder.FacebookBidder
import com.facebook.biddingkit.gen.BidWithNotification
import com.facebook.biddingkit.gen.FacebookAdBidFormat
import com.facebook.biddingkit.utils.MultiAsyncTaskExecutor
import java.util.IllformedLocaleException
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class FacebookInterstitialBid(
    private val context: Context,
    private val adType: DGAdType,
    private val highOrMiddleCount: AtomicInteger,
    private val adCache: List<*>,
    private val adConfig: FacebookInterstitialParseAdConfig
) {
    
    companion object {
        private const val TAG = "FacebookBid"
    }
    
    private var bidder: BidderWithNotifier? = null
    private var timer: DGAdTimer? = DGAdTimer()
    private var loading = false
    private var showing = false
    private var paused = false
    private var currentBid: BidWithNotification? = null
    private var startData: DebugStartData? = null
    /**
     * On success it receives the raw bid and the wrapped DGAdBid; on rejection or request failure
     * it receives currentBid, which is null after a failed request, and an exception.
     */
    private var bidCallback: DoubleResultCallback<BidWithNotification?, DGAdBid>? = null
    /**
     * Set to true only while the first token fetch runs.
     */
    private val tokenFetching = AtomicBoolean(false)
    private val tokenInitialized = AtomicBoolean(false)
    private val random: Random by lazy { Random() }
    
    init {
        timer?.setDGAdTimerListener(object : DGAdTimer.DGAdTimerListener {
            override fun onTimerResult() {
                // Posting to main keeps canLoad and startLoad on the same thread as the response
                // handlers that write loading and the other flags.
                DGAdHandler.postInMain {
                    if (canLoad()) {
                        startLoad()
                    } else {
                        // While loading is blocked, each tick restarts the timer, so the checks
                        // repeat every period until they pass.
                        startTimer()
                    }
                }
            }
        })
        // Only the first period uses firstDelayTime; setTimerDelay and resetTimer change the later
        // ones.
        timer?.setTime(adConfig.firstDelayTime)
    }
    
    /**
     * 随机失败判断
     */
    fun isRandomFail(): Boolean {
        // nextInt(100) yields 0..99, so the rate acts as a percentage: a rate of 30 fails on
        // 0..29, which is 30 of 100 values. A rate of 0 never fails and a rate of 100 or more
        // always fails.
        val value = random.nextInt(100)
        return value < adConfig.bidingFailureRate
    }
    
    /**
     * 继续计时器
     */
    fun resume() {
        paused = false
        timer?.resume()
    }
    
    /**
     * 停止计时器
     */
    fun stopTimer() {
        timer?.stop()
    }
    
    /**
     * 设置计时时间
     */
    fun setTimerDelay(time: Long) {
        timer?.setTime(time)
    }
    
    /**
     * 是否正在展示
     */
    fun isShowing(): Boolean {
        return showing
    }
    
    /**
     * 马上开始请求竞价
     */
    fun startLoad() {
        // Set before the background work starts, so canLoad returns false on later ticks until a
        // response handler clears it.
        loading = true
        DebugDataStatistic.addFacebookFsStartTimes()
        // Kept so that handleBidPrice's input, DGAdBid.create, can pair the bid with this start
        // record.
        startData = DebugStartData(System.currentTimeMillis(), false)
        DebugDataStatistic.addFacebookFsStartList(startData!!)
        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute {
            requestBid()
        }
    }
    
    /**
     * 开始计时
     */
    fun startTimer() {
        DGAdLog.d(TAG, "Facebook Interstitial 开始请求价格")
        timer?.start()
        // The timer is started and then paused at once, so a later resume continues this period.
        if (paused) {
            timer?.pause()
        }
    }
    
    /**
     * 重置计时时间
     */
    fun resetTimer(time: Long) {
        stopTimer()
        timer?.setTime(time)
        startTimer()
    }
    
    /**
     * 是否可以加载
     */
    fun canLoad(): Boolean {
        // Each cache limit can be switched off by its own debug flag. The loading, showing and
        // paused checks below have no such override.
        if (adCache.size >= adConfig.maxCount && !DataTransferStation.debugSettings.optBoolean("isDebugRemoveFacebookInterRule1")) {
            DGAdLog.e(TAG, "Facebook Interstitial 缓存已满，停止加载")
            return false
        }
        if (adConfig.cachedHighCount >= adConfig.highCount && !DataTransferStation.debugSettings.optBoolean("isDebugRemoveFacebookInterRule2")) {
            DGAdLog.e(TAG, "Facebook Interstitial 高级缓存已满，停止加载")
            return false
        }
        if (adConfig.cachedMiddleCount >= adConfig.middleCount && !DataTransferStation.debugSettings.optBoolean("isDebugRemoveFacebookInterRule3")) {
            DGAdLog.e(TAG, "Facebook Interstitial 中级缓存已满，停止加载")
            return false
        }
        if (adConfig.cachedLowCount >= adConfig.lowCount && !DataTransferStation.debugSettings.optBoolean("isDebugRemoveFacebookInterRule4")) {
            DGAdLog.e(TAG, "Facebook Interstitial 低级缓存已满，停止加载")
            return false
        }
        if (loading) {
            return false
        }
        if (showing) {
            DGAdLog.e(TAG, "Facebook Interstitial 正在展示")
            return false
        }
        if (paused) {
            return false
        }
        return true
    }
    
    /**
     * 设置是否正在展示
     */
    fun setShowing(showing: Boolean) {
        this.showing = showing
    }
    
    /**
     * 请求竞价实现
     */
    private fun requestBid() {
        // getAndSet returns false only on the first call, so only the first fetch is bracketed by
        // tokenFetching.
        val token: String = if (tokenInitialized.getAndSet(true)) {
            BidderTokenProvider.getBidderToken(context)
        } else {
            // 首次获取 token 时标记正在获取
            tokenFetching.set(true)
            val bidderTokenString = BidderTokenProvider.getBidderToken(context)
            tokenFetching.set(false)
            bidderTokenString
        }
        
        // A new bidder is built for each request, and both handlers drop it once the response
        // arrives.
        bidder = FacebookBidder.Builder(
            adConfig.appId,
            adConfig.unitId,
            FacebookAdBidFormat.INTERSTITIAL,
            token
        )
        .setTestMode(DataTransferStation.isTestAdEnabled)
        .buildWithNotifier()
        
        bidder?.retrieveBidWithNotificationCompleted(object : BidResponseCallback {
            override fun handleBidResponse(bidResponse: BidWithNotification) {
                DGAdLog.d(TAG, "Facebook Interstitial 请求价格成功")
                DGAdHandler.postInMain {
                    bidder = null
                    currentBid = bidResponse
                    loading = false
                    handleBidPrice(DGAdBid.create(bidResponse, startData))
                }
            }
            
            override fun handleBidResponseFailure(errorMessage: String) {
                DGAdLog.e(TAG, "Facebook Interstitial 请求价格失败：$errorMessage")
                DGAdHandler.postInMain {
                    bidder = null
                    // Cleared before the callback, so a failed request reports a null bid.
                    currentBid = null
                    loading = false
                    bidCallback?.onFailure(currentBid, IllformedLocaleException(errorMessage))
                }
            }
        })
    }
    
    /**
     * 设置竞价回调
     */
    fun setBidCallback(callback: DoubleResultCallback<BidWithNotification?, DGAdBid>) {
        this.bidCallback = callback
    }
    
    /**
     * 处理竞价
     */
    fun handleBidPrice(dgAdBid: DGAdBid) {
        val price = dgAdBid.ecpm
        
        // Order matters. Example with facebookLowFloor 2, lowFloor 0.5, facebookMiddleFloor 4 and
        // middleFloor 0.5: the cutoffs are 1.0 and 2.0. A price of 0.8 is dropped. A price of 2.5
        // is accepted whatever the counts are. A price of 1.5 falls through to the low-tier
        // checks: the shared highOrMiddleCount limit, then cachedLowCount, then the random
        // failure, and it is accepted only if it passes all three.
        when {
            price < adConfig.facebookLowFloor * adConfig.lowFloor -> {
                DGAdLog.d(TAG, "fs低于低级价格:$price，直接丢弃")
                bidCallback?.onFailure(currentBid, IllformedLocaleException("竞价失败"))
            }
            price >= adConfig.facebookMiddleFloor * adConfig.middleFloor -> {
                bidCallback?.onSuccess(currentBid, dgAdBid)
                DGAdLog.d(TAG, "fs中高级竞价成功，当前价格为:$price")
            }
            highOrMiddleCount.get() >= adConfig.highMiddleCount -> {
                DGAdLog.d(TAG, "fs中高级总数已满，低级竞价失败，当前价格为:$price")
                bidCallback?.onFailure(currentBid, IllformedLocaleException("竞价失败"))
            }
            adConfig.cachedLowCount >= adConfig.lowCount -> {
                DGAdLog.d(TAG, "fs低级总数已填充满，低级竞价失败，当前价格为:$price")
                bidCallback?.onFailure(currentBid, IllformedLocaleException("竞价失败"))
            }
            isRandomFail() -> {
                DGAdLog.d(TAG, "fs随机失败${adConfig.bidingFailureRate}%，低级竞价失败，当前价格为:$price")
                bidCallback?.onFailure(currentBid, IllformedLocaleException("竞价失败"))
            }
            else -> {
                DGAdLog.d(TAG, "fs低级竞价成功，当前价格为:$price")
                bidCallback?.onSuccess(currentBid, dgAdBid)
            }
        }
    }
    
    /**
     * 暂停计时器
     */
    fun pause() {
        // The paused flag also makes canLoad fail, so a tick already posted to the main thread
        // will not start a load.
        paused = true
        timer?.pause()
    }
}
