/*
 * Sets up AppLovin MAX mediation with optional Amazon and PubMatic configuration, and builds
 * banner, interstitial and rewarded-video strategies from JSON config. init sets logging, test
 * devices, auto-retry and privacy flags on the shared AppLovin instance, then starts the SDK. The
 * SDK's completion callback sets the isMaxInit flag before notifying the caller. Each create
 * method wraps the same four JSON blocks in a format-specific parse config and hands that config
 * to the matching strategy.
 */
package com.melteno.strategy_max

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.melteno.googlead.common.fundation.json.Callback0
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGPrivacySettings
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.strategy_max.parse.MaxBannerParseAdConfig
import com.melteno.strategy_max.parse.MaxInterstitialParseAdConfig
import com.melteno.strategy_max.parse.MaxRewardVideoParseAdConfig
import com.melteno.strategy_max.strategy.MaxBannerStrategy
import com.melteno.strategy_max.strategy.MaxInterstitialStrategy
import com.melteno.strategy_max.strategy.MaxRewardVideoStrategy
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import org.json.JSONObject
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

object MaxHelper {

    private const val TAG = "MaxHelper"

    /**
     * Written only inside the initializeSdk completion callback and read through isMaxInit(); no
     * code here sets it back to false.
     */
    private var isMaxInit = false

    /**
     * Registers the Amazon app id, declares MAX as the mediating network and applies the MRAID,
     * test and logging switches; init calls it only when an Amazon app id is present.
     */
    private fun initAmazon(activity: Activity, adSettings: DGAdSettings, amazonAppId: String) {
        // Amazon 初始化和配置
        AdRegistration.getInstance(amazonAppId, activity)
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        AdRegistration.enableTesting(DataTransferStation.isTestAdEnabled)
        AdRegistration.enableLogging(adSettings.isDebuggerEnabled)
    }

    /**
     * Builds a Play Store URL from the app's package name. If building it throws, the error is
     * reported through DGAdHandler.exceptionHandler when one is set, and the application info is
     * still applied without a store URL.
     */
    private fun initPubMatic(context: Context) {
        val info = POBApplicationInfo()
        try {
            val url = URL("https://play.google.com/store/apps/details?id=${context.packageName}")
            info.setStoreURL(url)
        } catch (e: Exception){
            DGAdHandler.exceptionHandler?.onAdException(
                IllegalAccessException("initPubMatic : ${e.message}"))
        }
        OpenWrapSDK.setApplicationInfo(info)
        OpenWrapSDK.setSSLEnabled(true)
        OpenWrapSDK.setUseInternalBrowser(true)
        // The privacy flags follow the do-not-sell choice: true sends the first CCPA string and
        // turns COPPA and GDPR on, false sends the other string and turns both off.
        if (DGPrivacySettings.isDoNotSell) {
            OpenWrapSDK.setCCPA("1YYN")
            OpenWrapSDK.setCoppa(true)
            OpenWrapSDK.setGDPREnabled(true)
        } else {
            OpenWrapSDK.setCCPA("1YNN")
            OpenWrapSDK.setCoppa(false)
            OpenWrapSDK.setGDPREnabled(false)
        }
    }

    fun createBanner(activity: Activity, options: JSONObject, platform: JSONObject,
                     placement: JSONObject, strategy: JSONObject): MaxBannerStrategy {
        val config = MaxBannerParseAdConfig(options, platform, placement, strategy)
        return MaxBannerStrategy(activity, config)
    }

    /**
     * highOrMiddleNumber is passed unchanged to the strategy, so strategies built with the same
     * instance share one object.
     */
    fun createInterstitial(activity: Activity, options: JSONObject,
                           platform: JSONObject, placement: JSONObject,
                           strategy: JSONObject, highOrMiddleNumber: AtomicInteger): MaxInterstitialStrategy {
        val interstitialConfig = MaxInterstitialParseAdConfig(options, platform, placement, strategy)
        return MaxInterstitialStrategy(activity, interstitialConfig, highOrMiddleNumber)
    }

    fun createRewardVideo(activity: Activity, options: JSONObject,
                          platform: JSONObject, placement: JSONObject,
                          strategy: JSONObject, highOrMiddleNumber: AtomicInteger): MaxRewardVideoStrategy {
        val rvConfig = MaxRewardVideoParseAdConfig(options, platform, placement, strategy)
        return MaxRewardVideoStrategy(activity, rvConfig, highOrMiddleNumber)
    }

    /**
     * 初始化
     */
    fun init(activity: Activity,
             adSettings: DGAdSettings,
             amazonAppId: String?,
             disableAutoRetry: Boolean,
             callback: Callback0) {
        DGAdLog.d("Version", "strategy_max_version : 1.1.6")

        // Amazon 初始化（如果需要）
        if (!TextUtils.isEmpty(amazonAppId)) {
            initAmazon(activity, adSettings, amazonAppId!!)
        }

        // AppLovin 配置
        val sdkSettings = AppLovinSdk.getInstance(activity).settings
        sdkSettings.setVerboseLogging(adSettings.isDebuggerEnabled)

        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity)

        AppLovinSdk.getInstance(activity).setMediationProvider("max")
        // Registers a fixed advertising id as a test device, only when test ads are enabled.
        if (DataTransferStation.isTestAdEnabled) {
            sdkSettings.setTestDeviceAdvertisingIds(arrayListOf("90b3def2-db0b-44d5-875c-d38a37c99b53"))
        }
        // Disabling Auto-Retry for Ad Formats
        if (disableAutoRetry) {
            // Joins the labels of all eight formats with commas into the one string that the
            // disable_auto_retry_ad_formats extra parameter takes.
            val disableFormats = TextUtils.join(",", arrayOf(
                MaxAdFormat.BANNER.label,
                MaxAdFormat.MREC.label,
                MaxAdFormat.LEADER.label,
                MaxAdFormat.INTERSTITIAL.label,
                MaxAdFormat.REWARDED.label,
                MaxAdFormat.REWARDED_INTERSTITIAL.label,
                MaxAdFormat.NATIVE.label,
                MaxAdFormat.CROSS_PROMO.label
            ))
            sdkSettings.setExtraParameter("disable_auto_retry_ad_formats", disableFormats)
        }

        // 初始化 PubMatic
        initPubMatic(activity)

        // 隐私设置
        AppLovinPrivacySettings.setHasUserConsent(DGPrivacySettings.isAgreeGDPR, activity)
        // Both privacy flags come from DGPrivacySettings and are set before initializeSdk below is
        // called.
        AppLovinPrivacySettings.setDoNotSell(DGPrivacySettings.isDoNotSell, activity)

        // 初始化 SDK
        AppLovinSdk.getInstance(activity).initializeSdk { configuration: AppLovinSdkConfiguration ->
            DGAdLog.d(TAG, "👍👍👍 Max SDK 初始化成功 👍👍👍")
            // The flag is set before callback.onCallback runs, so the caller already sees
            // isMaxInit() as true. The mediation debugger opens afterwards, and only when
            // debugging is enabled.
            isMaxInit = true
            callback.onCallback()

            // 开启 Debug 界面
            if (adSettings.isDebuggerEnabled) {
                AppLovinSdk.getInstance(activity).showMediationDebugger()
            }
        }
    }

    fun isMaxInit() = isMaxInit

}
