/*
 * Starts the Admob SDK and builds the interstitial and rewarded-video strategy objects from JSON
 * configuration. init stores a US privacy string chosen by DGPrivacySettings, then starts
 * MobileAds; the completion listener sets isAdmobInit and fires the callback. When test ads are
 * enabled, init also registers this device as a test device. Both factory methods wrap the four
 * JSON blocks in the matching parse config and pass the same AtomicInteger instance straight to
 * the strategy.
 */
package com.melteno.strategy_admob

import android.app.Activity
import android.content.Context
import android.provider.Settings

import com.melteno.googlead.common.fundation.json.Callback0
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGPrivacySettings
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdUtil
import com.melteno.strategy_admob.parse.AdmobInterstitialParseAdConfig
import com.melteno.strategy_admob.parse.AdmobRewardVideoParseAdConfig
import com.melteno.strategy_admob.strategy.AdmobInterstitialStrategy
import com.melteno.strategy_admob.strategy.AdmobRewardVideoStrategy
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONObject

internal object AdmobHelper {

    private const val TAG = "AdmobHelper"

    // Set once the Admob SDK has finished initializing
    var isAdmobInit = false
        /**
         * Only the initialize completion listener sets it, so it stays false when
         * MobileAds.initialize throws.
         */
        private set

    /**
     * The highOrMiddleNumber passed here is the same object the strategy receives, so strategies
     * built with one counter all update one count.
     */
    fun createInterstitial(
        activity: Activity,
        options: JSONObject,
        platform: JSONObject,
        placement: JSONObject,
        strategy: JSONObject,
        highOrMiddleNumber: AtomicInteger
    ): AdmobInterstitialStrategy {
        return AdmobInterstitialStrategy(
            activity,
            AdmobInterstitialParseAdConfig(options, platform, placement, strategy),
            highOrMiddleNumber
        )
    }

    /**
     * Works like createInterstitial, but the config reads the rv_ keys of
     * AdmobRewardVideoParseAdConfig.
     */
    fun createRewardVideo(
        activity: Activity,
        options: JSONObject,
        platform: JSONObject,
        placement: JSONObject,
        strategy: JSONObject,
        highOrMiddleNumber: AtomicInteger
    ): AdmobRewardVideoStrategy {
        return AdmobRewardVideoStrategy(
            activity,
            AdmobRewardVideoParseAdConfig(options, platform, placement, strategy),
            highOrMiddleNumber
        )
    }

    /**
     * callback fires only after a successful SDK start. If initialize throws, the error is logged
     * and reported to DGAdHandler, and callback is never invoked.
     */
    fun init(activity: Activity, adSettings: DGAdSettings, callback: Callback0) {
        DGAdLog.d("Version", "strategy_admob_version : 1.2.4")

        // US privacy string: not opted out when the user agreed, opted out otherwise
        val sharedPreference = activity.getPreferences(Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.apply {
            if (DGPrivacySettings.isAgreeGDPR()) {
                this.putString("IABUSPrivacy_String", "1YNN")
            } else {
                this.putString("IABUSPrivacy_String", "1YYN")
            }
        }.apply()

        // 1. 加载 admob 媒介
        try {
            // The listener may run after init has returned, so the test-device setup below can
            // happen before isAdmobInit becomes true.
            MobileAds.initialize(activity) {
                DGAdLog.d(TAG, "👍👍👍 Admob SDK 初始化成功 👍👍👍")
                isAdmobInit = true
                callback.onCallback()
            }
        } catch (e: Exception) {
            DGAdLog.e(TAG, "Admob SDK 初始化失败 " + e.message)
            DGAdHandler.onException("Admob init " + e.message)
            if (adSettings.isDebuggerEnabled) e.printStackTrace()
        }

        // 2. 设置 testDevices
        if (DataTransferStation.isTestAdEnabled) {
            // The test id is the uppercased MD5 of ANDROID_ID. If md5 returns null, no request
            // configuration is set.
            DGAdUtil.md5(
                Settings.Secure.getString(
                    activity.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            )?.let { md5DeviceId ->
                val testDeviceIds = listOf(md5DeviceId.toUpperCase(Locale.getDefault()))
                val configuration = RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build()

                // A fresh Builder is used, so this configuration holds only the one test id and
                // nothing else.
                MobileAds.setRequestConfiguration(configuration)
            }
        }
    }
}
