/*
 * Routes all ad calls to a PlacementManager that is built only after the remote config arrives.
 * init stores the activity weakly, starts the async config request and registers for network
 * changes. onSuccess then parses the config, creates the manager and starts each listed SDK, and
 * every SDK's completion callback calls load for that platform. Until the manager exists,
 * checkPlacement turns every public call into a logged no-op or a 0/false result. Pause and resume
 * follow both the app's paused flag and connectivity.
 */
package com.melteno.tactic.leopard

import android.app.Activity
import android.net.NetworkInfo

import com.melteno.googlead.common.fundation.json.Callback0
import com.melteno.googlead.common.fundation.json.DGAdNetwork
import com.melteno.googlead.common.fundation.json.DGAdNetworkListener
import com.melteno.googlead.common.fundation.json.NewDGAdJson
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdManager
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.lowerEquals
import com.melteno.strategy_admob.AdmobHelper
import com.melteno.strategy_facebook.FacebookHelper
import com.melteno.strategy_max.MaxHelper
import com.melteno.tactic.leopard.parse.WholeConfigParse

import java.lang.ref.WeakReference

/**
 * 支持网络状态监听，支持Max、Admob、Facebook
 */
class LeopardTactic : DGAdManager(), DGAdNetworkListener {

    companion object {
        private const val TAG = "LeopardBTactic"
    }

    /**
     * Stays null until onSuccess builds it; this null check is the readiness flag for every public
     * ad call.
     */
    private var placementManager: PlacementManager? = null
    private lateinit var wholeConfigParse: WholeConfigParse
    private var activity: WeakReference<Activity?>? = null
    /**
     * True when the config lists two or more entries matching "Admob" or "Max"; it selects the
     * chained start in initMaxAndAdmob.
     */
    private var isMaxAndAdmob = false

    override fun init(activity: Activity) {
        this.activity = WeakReference(activity)
        DGAdLog.d("Version", "tactic_leopard_version : 1.3.9")
        val dgAdJson = NewDGAdJson(activity)
        val adUrl = getAdUrl(DataTransferStation.settings)
        dgAdJson.asyncRequestConfig(activity, adUrl, "leopard_ad_config.txt", 0)
        val statisticStart =
            DataTransferStation.debugSettings.optBoolean("isDebugUseDataStatistic", false)
        if (statisticStart) {
            DebugDataStatistic.start(activity)
        }
        val network = DGAdNetwork.getInstance(activity)
        // The listener is registered before the config arrives, so network changes that come
        // earlier reach pause or resume, which log and return until placementManager exists.
        network?.registerListener(this)
        network?.startMonitoring()
        dgAdJson.setDgAdJsonListener(object : NewDGAdJson.DGAdJsonListener {
            override fun onSuccess(result: String) {
                DGAdLog.d(TAG, "👍👍👍 配置获取成功 👍👍👍")
                DGAdLog.d(TAG, "当前配置：$result")
                try {
                    wholeConfigParse = WholeConfigParse(result)
                    placementManager = PlacementManager(activity, wholeConfigParse)

                    //初始化广告
                    val platforms = wholeConfigParse.platforms
                    if (platforms != null) {
                        // Example: ["Admob", "Max", "Facebook"] marks the first Google entry with
                        // hasGoogle and sets isMaxAndAdmob on the second; ["Max", "Facebook"]
                        // leaves it false.
                        var hasGoogle = false
                        for (i in 0 until platforms.length()) {
                            val platform = platforms.optString(i)
                            if (lowerEquals(platform, "Admob")) {
                                if (hasGoogle) {
                                    isMaxAndAdmob = true
                                }
                                hasGoogle = true
                            } else if (lowerEquals(platform, "Max")) {
                                if (hasGoogle) {
                                    isMaxAndAdmob = true
                                }
                                hasGoogle = true
                            }
                        }
                        //同时配置Max与Admob时，Admob初始化完成后再初始化Max
                        for (i in 0 until platforms.length()) {
                            val platform = platforms.optString(i)
                            // In chained mode a "Max" entry matches no branch of initMaxAndAdmob,
                            // so Max starts only inside Admob's completion callback.
                            if (isMaxAndAdmob) {
                                initMaxAndAdmob(
                                    platform,
                                    DataTransferStation.settings,
                                    wholeConfigParse
                                )
                            } else {
                                init(platform, DataTransferStation.settings, wholeConfigParse)
                            }
                        }
                    }

                    //检查暂停状态、断网状态
                    if (DataTransferStation.contextData.isPaused) {
                        pause()
                    } else if (network?.getNetworkInfo() == null || network.getNetworkInfo()
                            ?.isConnected == false
                    ) {
                        // With no network info or no connection this goes to pause.
                        onNetworkStatusDidChange(
                            network?.getNetworkInfo()
                        )
                    }
                } catch (ex: Exception) {
                    // If WholeConfigParse throws, placementManager stays null and later calls keep
                    // failing checkPlacement; an exception after the manager is built leaves it in
                    // place.
                    DGAdLog.e(TAG, "配置获取失败 : " + ex.message)
                }
            }
        })
    }

    /**
     * methodName is used only in the log message.
     */
    private fun checkPlacement(methodName: String): Boolean {
        if (placementManager == null) {
            DGAdLog.e(TAG, "！！！" + methodName + "配置未加载！！！")
            return false
        }
        return true
    }

    private fun getAdUrl(data: DGAdSettings): String {
        // Returns an empty URL when the activity has already been collected.
        val activity = activity?.get() ?: return ""
        var url = if (DataTransferStation.isUseTestUrl) {
            //访问测试地址
            String.format(
                "https://203.0.113.10/ad/leopard/%s.json",
                activity.packageName
            )
        } else {
            String.format(
                "https://config.example:7777/config/ecpm_leopardb?package=%s&country=%s",
                activity.packageName, data.countryCode
            )
        }
        // The setting leopard.config.server (scheme://host:port) sends the request to another server, same path
        System.getProperty("leopard.config.server")?.let { url = url.replaceFirst(Regex("^https://[^/]+"), it) }
        DGAdLog.d(TAG, "request ad url: $url")
        return url
    }

    override fun countAd(
        adType: DGAdType,
        adGrade: Long?,
        adPlatform: Long?
    ): Int {
        if (!checkPlacement("countAd")) {
            return 0
        }
        // The non-null assertion holds because checkPlacement has just passed.
        return placementManager!!.countAd(adType, adGrade, adPlatform)
    }

    override fun countAd(
        adType: DGAdType,
        dgAdMedian: DGAdMedian
    ): Int {
        if (!checkPlacement("countAd")) {
            return 0
        }
        return placementManager!!.countAd(adType, dgAdMedian)
    }

    override fun disableAd(adType: DGAdType) {
        if (!checkPlacement("disableAd")) {
            return
        }
        placementManager?.disableAd(adType)
    }

    override fun hideBanner() {
        if (!checkPlacement("hideBanner")) {
            return
        }
        placementManager?.hideBanner()
    }

    override fun isAdReady(
        adType: DGAdType,
        adGrade: Long?,
        adPlatform: Long?
    ): Boolean {
        if (!checkPlacement("isAdReady")) {
            return false
        }
        return placementManager!!.isAdReady(adType, adGrade, adPlatform)
    }

    override fun onNetworkStatusDidChange(networkInfo: NetworkInfo?) {
        // Resumes only when connected and the app is not paused; no info or no connection pauses
        // everything.
        if (networkInfo != null && networkInfo.isConnected) {
            if (!DataTransferStation.contextData.isPaused) {
                resume()
            }
        } else {
            pause()
        }
    }

    override fun pause() {
        if (!checkPlacement("pause")) {
            return
        }
        placementManager?.pauseAll()
    }

    /**
     * Resumes unconditionally when the activity reference or the DGAdNetwork instance is
     * unavailable; otherwise it resumes only with a connected network, and a disconnected one
     * leaves ads paused.
     */
    override fun resume() {
        if (!checkPlacement("resume")) {
            return
        }
        if (activity == null) {
            placementManager?.resumeAll()
            return
        } else if (activity!!.get() == null) {
            placementManager?.resumeAll()
            return
        }
        val network = DGAdNetwork.getInstance(activity!!.get()!!)
        if (network == null) {
            placementManager?.resumeAll()
        } else if (network.getNetworkInfo() != null && network.getNetworkInfo()!!.isConnected) {
            placementManager?.resumeAll()
        }
    }

    override fun setBannerPosition(isTop: Boolean) {
        if (!checkPlacement("setBannerPosition")) {
            return
        }
        placementManager?.setBannerPosition(isTop)
    }

    override fun showAd(
        token: String,
        adType: DGAdType,
        adPlatform: Long?
    ) {
        if (!checkPlacement("showAd")) {
            return
        }
        // When the manager cannot show the ad, onAdHidden is reported with DGAdPlatform.Unknown
        // and the same token, so the listener is still sent a hidden event for that request.
        if (!placementManager!!.showAd(token, adType, adPlatform)) {
            DGAdHandler.adManagerListener?.onAdHidden(DGAdInfo(platform = DGAdPlatform.Unknown, adType = adType, token = token))
        }
    }

    /**
     * 先初始化Admob，完成后再初始化Max
     */
    private fun initMaxAndAdmob(
        platform: String,
        data: DGAdSettings,
        wholeConfigParse: WholeConfigParse
    ) {
        // Example: for ["Admob", "Max"] the "Admob" entry starts Admob, then in its callback loads
        // Admob and starts Max, which loads Max when it completes; the later "Max" entry does
        // nothing.
        val activity = activity?.get() ?: return
        when {
            lowerEquals(platform, "Admob") -> {
                //谷歌广告初始化
                DGAdHandler.adManagerListener?.onSdkInitStart("Admob")
                AdmobHelper.init(activity, data, object : Callback0 {
                    override fun onCallback() {
                        load("Admob")
                        DGAdHandler.adManagerListener?.onSdkInitComplete("Admob")
                        DGAdHandler.adManagerListener?.onSdkInitStart("Max")
                        MaxHelper.init(
                            activity,
                            data,
                            wholeConfigParse.amazonAppId,
                            wholeConfigParse.isAutoRetryDisabled,
                            object : Callback0 {
                                override fun onCallback() {
                                    load("Max")
                                    DGAdHandler.adManagerListener?.onSdkInitComplete("Max")

                                }
                            })
                    }
                })

            }
            lowerEquals(platform, "Facebook") -> {
                //Facebook广告初始化
                DGAdHandler.adManagerListener?.onSdkInitStart("Facebook")
                FacebookHelper.init(activity, data, object : Callback0 {
                    override fun onCallback() {
                        load("Facebook")
                        DGAdHandler.adManagerListener?.onSdkInitComplete("Facebook")
                    }
                })
            }
        }
    }

    private fun init(platform: String, data: DGAdSettings, wholeConfigParse: WholeConfigParse) {
        // Returns without starting anything when the activity has been collected; platform names
        // other than the three below are ignored.
        val activity = activity?.get()?:return

        when {
            lowerEquals(platform, "Admob") -> {
                //谷歌广告初始化
                DGAdHandler.adManagerListener?.onSdkInitStart("Admob")
                AdmobHelper.init(activity, data, object : Callback0 {
                    override fun onCallback() {
                        load("Admob")
                        DGAdHandler.adManagerListener?.onSdkInitComplete("Admob")

                    }
                })
            }
            lowerEquals(platform, "Max") -> {
                //MAX广告初始化
                DGAdHandler.adManagerListener?.onSdkInitStart("Max")
                MaxHelper.init(
                    activity,
                    data,
                    wholeConfigParse.amazonAppId,
                    wholeConfigParse.isAutoRetryDisabled,
                    object : Callback0 {
                        override fun onCallback() {
                            load("Max")
                            DGAdHandler.adManagerListener?.onSdkInitComplete("Max")

                        }
                    })
            }
            lowerEquals(platform, "Facebook") -> {
                //Facebook广告初始化
                DGAdHandler.adManagerListener?.onSdkInitStart("Facebook")
                FacebookHelper.init(activity, data, object : Callback0 {
                    override fun onCallback() {
                        load("Facebook")
                        DGAdHandler.adManagerListener?.onSdkInitComplete("Facebook")
                    }
                })
            }
        }
    }

    /**
     * Called from each SDK's completion callback with its platform name; the manager is already
     * set at that point because init runs after it is built.
     */
    fun load(strategyType: String) {
        if (!checkPlacement("load")) {
            return
        }
        placementManager?.loadAd(strategyType)
    }

}
