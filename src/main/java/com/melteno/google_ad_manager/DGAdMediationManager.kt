package com.melteno.google_ad_manager

import android.app.Activity
import android.content.Context
import com.melteno.common.AppContext
import com.melteno.googlead.common.listener.DGAdExceptionHandler
import com.melteno.googlead.common.model.DGAdManager
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler

/**
 * Holds the chosen ad manager (tactic) and forwards to it. A type disabled here stays disabled,
 * also when it was disabled before any manager existed: it is handed to the manager once one is
 * set, and its shows and ready checks stop here.
 */
object DGAdMediationManager {
    private var adManager: DGAdManager? = null
    private val disabledTypes = mutableSetOf<DGAdType>()

    fun init(activity: Activity, manager: DGAdManager, settings: DGAdSettings) {
        DataTransferStation.settings = settings
        adManager = manager
        manager.init(activity)
        disabledTypes.forEach { manager.disableAd(it) }
        AppContext.getInstance().registerAppLifecycleCallbacks(object : AppContext.GameLifecycleCallbacks() {
            override fun onAppDidPause(context: Context) {
                DataTransferStation.contextData.isPaused = true
                adManager?.pause()
            }

            override fun onAppDidResume(context: Context) {
                DataTransferStation.contextData.isPaused = false
                adManager?.resume()
            }
        })
    }

    fun setAdExceptionHandler(handler: DGAdExceptionHandler) {
        DGAdHandler.exceptionHandler = handler
    }

    fun disableAd(adType: DGAdType) {
        disabledTypes.add(adType)
        adManager?.disableAd(adType)
    }

    fun isAdReady(adType: DGAdType, adGrade: Long?, adPlatform: Long?): Boolean {
        if (adType in disabledTypes) return false
        return adManager?.isAdReady(adType, adGrade, adPlatform) ?: false
    }

    fun showAd(token: String, adType: DGAdType, adPlatform: Long?) {
        if (adType in disabledTypes) return
        adManager?.showAd(token, adType, adPlatform)
    }

    fun hideBanner() {
        adManager?.hideBanner()
    }
}
