/*
 * Sets up the Facebook ads SDK and builds this module's interstitial and rewarded video
 * strategies. init starts the bidding kit and the SDK loader, then applies privacy and debug
 * settings. The create functions parse the JSON config blocks into a parse config and pass it to
 * the matching strategy, together with the activity and an AtomicInteger counter.
 */
package com.melteno.strategy_facebook

import android.app.Activity
import com.melteno.googlead.common.fundation.json.Callback0
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGPrivacySettings
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.strategy_facebook.parse.FacebookInterstitialParseAdConfig
import com.melteno.strategy_facebook.parse.FacebookRewardVideoParseAdConfig
import com.melteno.strategy_facebook.strategy.FacebookInterstitialStrategy
import com.melteno.strategy_facebook.strategy.FacebookRewardVideoStrategy
import com.facebook.ads.AdSettings
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory
import com.facebook.biddingkit.bridge.BiddingKit
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/**
 * desc : 可以在这里做一些，初始化的工作，配置的工作，但是请不要瞎写
 */
object FacebookHelper {
    private const val TAG = "FacebookHelper"
    private var shouldCCPA = true

    /**
     * Only the loader's success branch sets this to true, and nothing here resets it.
     */
    var isFacebookInit = false

    /**
     * The highOrMiddleNumber object is handed on as is, so every strategy built with one counter
     * holds the same AtomicInteger.
     */
    fun createInterstitial(activity: Activity, options: JSONObject, platform: JSONObject, placement: JSONObject, strategy: JSONObject, highOrMiddleNumber: AtomicInteger): FacebookInterstitialStrategy {
        val parseAdConfig = FacebookInterstitialParseAdConfig(options, platform, placement, strategy)
        return FacebookInterstitialStrategy(activity, parseAdConfig, highOrMiddleNumber)
    }

    fun createRewardVideo(activity: Activity, options: JSONObject, platform: JSONObject, placement: JSONObject, strategy: JSONObject, highOrMiddleNumber: AtomicInteger): FacebookRewardVideoStrategy {
        val parseAdConfig = FacebookRewardVideoParseAdConfig(options, platform, placement, strategy)
        return FacebookRewardVideoStrategy(activity, parseAdConfig, highOrMiddleNumber)
    }

    /**
     * callback fires only after the loader reports success. On failure or a null result, the
     * message goes to DGAdHandler and the error log, and callback is never called.
     */
    fun init(activity: Activity, adSettings: DGAdSettings, callback: Callback0) {
        DGAdLog.d("Version", "strategy_facebook_version : 1.1.11")
        BiddingKit.init(activity)
        // Debug build mode follows the same flag that turns on test mode below.
        BiddingKit.setDebugBuild(adSettings.isDebuggerEnabled)
        DynamicLoaderFactory.initialize(activity, null, { result ->
            when {
                // A null result also falls to the else branch, where the reported message is null.
                result?.isSuccess == true -> {
                    DGAdLog.d(TAG, "👍👍👍 Facebook SDK 初始化成功 👍👍👍")
                    isFacebookInit = true
                    callback.onCallback()
                }
                else -> {
                    DGAdHandler.onException("Facebook init " + result?.message)
                    DGAdLog.e(TAG, "Facebook SDK 初始化失败")
                }
            }
        }, false)

        // 1、判断是否 doNotSell
        if(!DGPrivacySettings.isDoNotSell) {
            AdSettings.setDataProcessingOptions(arrayOf())
        }else {
            // 2、符合 doNotSell
            AdSettings.setDataProcessingOptions(arrayOf("LDU"), 1, 1000)
        }


        // Test mode, the SDK debugger and crash-on-integration-error mode are switched on
        // together, and only when debugging is enabled in the settings.
        if (adSettings.isDebuggerEnabled) {
            AdSettings.setTestMode(true)
            AdSettings.turnOnSDKDebugger(activity)
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE)
        }
    }
}
