/*
 * Runs a timer-driven loop that fetches Facebook rewarded-video bids and sorts each price into an
 * accepted or rejected outcome for a callback. Each timer tick checks canLoad, which weighs the
 * cache limits and the loading, showing and pause state. If loading is allowed, startLoad fetches
 * a bidder token and requests a bid on a background executor; otherwise requestPrice restarts the
 * timer. Bid responses are posted back to the main thread, where they clear the loading flag and
 * pass through dispatchBid's floor and count rules. setBidCallback must be called before results
 * arrive, or the outcomes are dropped.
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
import com.melteno.strategy_facebook.parse.FacebookRewardVideoParseAdConfig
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

/**
 * highOrMiddleNumber is read only in dispatchBid to cap low-tier wins, and adCache is used only
 * for its size, compared against maxCount in canLoad.
 */
internal class FacebookRewardVideoBid(
    private val context: Context,
    private val dgAdType: DGAdType,
    private val highOrMiddleNumber: AtomicInteger,
    private val adCache: List<Any>,
    private val adConfig: FacebookRewardVideoParseAdConfig
) {
    /**
     * Receives every bid outcome; while it is unset, results are dropped because each call site
     * null-checks it.
     */
    private var bidCallback: DoubleResultCallback<BidWithNotification?, DGAdBid?>? = null
    /**
     * Holds the last successful bid and is cleared on failure; it is the first argument of every
     * callback call.
     */
    private var currentBidResponse: BidWithNotification? = null
    private val isTokenFetching = AtomicBoolean(false)
    private val randomLazy = lazy { Random() }
    private var bidder: BidderWithNotifier? = null
    private val isTokenRequested = AtomicBoolean(false)
    /**
     * Together with isLoading and isShowing, this gates canLoad.
     */
    private var isPaused = false
    private var isLoading = false
    private var timer: DGAdTimer? = DGAdTimer()
    private var startData: DebugStartData? = null
    private var isShowing = false

    init {
        timer!!.setDGAdTimerListener(object : DGAdTimer.DGAdTimerListener {
            override fun onTimerResult() {
                // Each tick runs on the main thread: it either starts a bid request or, when
                // loading is blocked, restarts the timer through requestPrice so the check
                // repeats.
                DGAdHandler.postInMain {
                    if (canLoad()) {
                        startLoad()
                    } else {
                        requestPrice()
                    }
                }
            }
        })
        // Only sets the delay; the timer first runs when requestPrice calls start.
        timer!!.setTime(adConfig.firstDelayTime)
    }

    private val random: Random
        get() = randomLazy.value

    fun resume() {
        isPaused = false
        if (timer != null) {
            timer!!.resume()
        }
    }

    private val isRandomFailed: Boolean
        get() = random.nextInt(100) < adConfig.bidingFailureRate

    fun startLoad() {
        // Stays true until a bid callback clears it, so canLoad refuses overlapping requests in
        // the meantime.
        isLoading = true
        DebugDataStatistic.addFacebookRvStartTimes()
        startData = DebugStartData(System.currentTimeMillis(), false)
        DebugDataStatistic.addFacebookRvStartList(startData!!)
        // The token fetch and the bid request run off the main thread.
        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(Runnable {
            loadAdBid()
        })
    }

    private fun loadAdBid() {
        val token: String
        // getAndSet makes only the first call mark isTokenFetching around its token fetch; later
        // calls fetch the token without touching that flag.
        if (isTokenRequested.getAndSet(true)) {
            token = BidderTokenProvider.getBidderToken(context)
        } else {
            isTokenFetching.set(true)
            token = BidderTokenProvider.getBidderToken(context)
            isTokenFetching.set(false)
        }
        // A new bidder is built for each request with the freshly fetched token, in test mode when
        // DataTransferStation enables test ads.
        bidder =
            FacebookBidder.Builder(
                adConfig.appId,
                adConfig.unitId,
                FacebookAdBidFormat.REWARDED_VIDEO,
                token
            )
                .setTestMode(DataTransferStation.isTestAdEnabled)
                .buildWithNotifier()

        if (bidder != null) {
            bidder!!.retrieveBidWithNotificationCompleted(object : BidResponseCallback {
                override fun handleBidResponse(bidResponse: BidWithNotification) {
                    DGAdLog.d(TAG, "Facebook RewardVideo 请求价格成功")
                    // State is updated on the main thread, where the timer tick runs canLoad;
                    // dropping the bidder reference lets the next request build its own.
                    DGAdHandler.postInMain {
                        bidder = null;
                        currentBidResponse = bidResponse;
                        isLoading = false;
                        dispatchBid(
                            DGAdBid.create(
                                bidResponse,
                                startData
                            )
                        );
                    }
                }

                override fun handleBidResponseFailure(errorMessage: String) {
                    DGAdLog.e(TAG, "Facebook RewardVideo 请求价格失败：$errorMessage")
                    // currentBidResponse is cleared before the callback runs, so the failure
                    // callback receives null as its bid.
                    DGAdHandler.postInMain {
                        bidder = null;
                        currentBidResponse = null;
                        isLoading = false;
                        if (bidCallback != null) {
                            bidCallback!!.onFailure(
                                currentBidResponse,
                                IllformedLocaleException(errorMessage)
                            );
                        }
                    }
                }
            })
        }
    }

    // Bids at or above the middle floor always win; lower bids win only while
    // low-tier slots remain and the random failure check passes.
    fun dispatchBid(dgAdBid: DGAdBid) {
        val adBidEcpm = dgAdBid.ecpm
        // Each floor is the Facebook floor times a multiplier. For example, facebookLowFloor 2 and
        // lowFloor 1.5 give 3, and middle values of 4 and 1.5 give 6. An eCPM of 5 then falls into
        // the low tier checked below, while 2.9 is rejected here.
        if (adBidEcpm < adConfig.facebookLowFloor * adConfig.lowFloor) {
            DGAdLog.d(TAG, "rv低于低级价格:" + adBidEcpm + "，直接丢弃")
            if (bidCallback != null) {
                bidCallback!!.onFailure(currentBidResponse, IllformedLocaleException("竞价失败"))
            }
            return
        }

        if (adBidEcpm >= adConfig.facebookMiddleFloor * adConfig.middleFloor) {
            if (bidCallback != null) {
                bidCallback!!.onSuccess(currentBidResponse, dgAdBid)
            }
            DGAdLog.d(TAG, "rv中高级竞价成功，当前价格为:" + adBidEcpm)
            return
        }


        // Low-tier bids are refused once the shared high/middle counter reaches highMiddleCount,
        // even if low slots remain.
        if (highOrMiddleNumber.get() >= adConfig.highMiddleCount) {
            DGAdLog.d(TAG, "rv中高级总数已满，低级竞价失败，当前价格为:" + adBidEcpm)
            if (bidCallback != null) {
                bidCallback!!.onFailure(currentBidResponse, IllformedLocaleException("竞价失败"))
            }
            return
        }

        // This is the same cachedLowCount/lowCount test that canLoad applies as its fourth rule. Here
        // it has no debug bypass.
        if (adConfig.cachedLowCount >= adConfig.lowCount) {
            DGAdLog.d(
                TAG,
                "rv低级总数已填充满，低级竞价失败，当前价格为:" + adBidEcpm
            )
            if (bidCallback != null) {
                bidCallback!!.onFailure(currentBidResponse, IllformedLocaleException("竞价失败"))
            }
            return
        }
        if (isRandomFailed) {
            DGAdLog.d(
                TAG,
                "rv随机失败" + adConfig.bidingFailureRate + "%，低级竞价失败，当前价格为:" + adBidEcpm
            )
            if (bidCallback != null) {
                bidCallback!!.onFailure(currentBidResponse, IllformedLocaleException("竞价失败"))
            }
            return
        }

        DGAdLog.d(TAG, "rv低级竞价成功，当前价格为:" + adBidEcpm)
        if (bidCallback != null) {
            bidCallback!!.onSuccess(currentBidResponse, dgAdBid)
        }
    }

    fun canLoad(): Boolean {
        // Each cache-full rule can be switched off by its own debug flag; only when none of them
        // blocks are the loading, showing and pause states checked.
        if (adCache.size >= adConfig.maxCount) {
            if (!DataTransferStation.getDebugSettings()
                    .optBoolean("isDebugRemoveFacebookRewardRule1")
            ) {
                DGAdLog.e(TAG, "Facebook RewardVideo 缓存已满，停止加载")
                return false
            }
        }
        if (adConfig.cachedHighCount >= adConfig.highCount) {
            if (!DataTransferStation.getDebugSettings()
                    .optBoolean("isDebugRemoveFacebookRewardRule2")
            ) {
                DGAdLog.e(TAG, "Facebook RewardVideo 高级缓存已满，停止加载")
                return false
            }
        }
        if (adConfig.cachedMiddleCount >= adConfig.middleCount) {
            if (!DataTransferStation.getDebugSettings()
                    .optBoolean("isDebugRemoveFacebookRewardRule3")
            ) {
                DGAdLog.e(TAG, "Facebook RewardVideo 中级缓存已满，停止加载")
                return false
            }
        }
        if (adConfig.cachedLowCount >= adConfig.lowCount) {
            if (!DataTransferStation.getDebugSettings()
                    .optBoolean("isDebugRemoveFacebookRewardRule4")
            ) {
                DGAdLog.e(TAG, "Facebook RewardVideo 低级缓存已满，停止加载")
                return false
            }
        }

        if (isLoading) {
            return false
        }
        if (isShowing) {
            DGAdLog.e(TAG, "Facebook RewardVideo 正在展示")
            return false
        }
        // A paused instance never starts loading; its tick instead restarts the timer, which
        // requestPrice then pauses again.
        return !isPaused
    }

    fun pause() {
        isPaused = true
        if (timer != null) {
            timer!!.pause()
        }
    }

    fun setTimerDelay(delay: Long) {
        if (timer != null) {
            timer!!.setTime(delay)
        }
    }

    fun requestPrice() {
        DGAdLog.d(TAG, "Facebook RewardVideo 开始请求价格")
        if (timer != null) {
            // Pausing right after start keeps a paused instance from ticking until resume is
            // called.
            timer!!.start()

            if (isPaused) {
                timer!!.pause()
            }
        }
    }

    fun isShowing(): Boolean {
        return isShowing
    }

    fun setShowing(showing: Boolean) {
        // While true, canLoad refuses, so no bid is requested during display.
        isShowing = showing
    }

    fun setBidCallback(callback: DoubleResultCallback<BidWithNotification?, DGAdBid?>) {
        bidCallback = callback
    }

    companion object {
        private const val TAG = "FacebookBid"
    }


}
