/*
 * Shows a Max banner inside a wrapper view attached to a parent layout taken from the activity,
 * and can fetch an Amazon bid first, passing its response or error to Max as a local extra before
 * the Max load. showAd attaches and reveals the wrapper and resumes auto-refresh, but it starts a
 * load only while adView is null, so only the first call loads. hideBanner and disableAd stop the
 * refresh. The three nested listeners write into the strategy's shared fields (loadedAd,
 * paidRevenue, currency, adId) and forward events to DGAdHandler's listeners as DGAdInfo built
 * from those fields at the moment of the event.
 */
package com.melteno.strategy_max.strategy

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdUtil
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.strategy_max.parse.MaxBannerParseAdConfig
import com.melteno.strategy_max.utils.DGAdInfoFactory
import com.melteno.strategy_max.utils.DGGoogleAdMaxAdapter
import com.melteno.strategy_max.view.DGAdBannerView
import com.melteno.strategy_max.view.ViewUtils
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import java.util.UUID

class MaxBannerStrategy(private val activity: Activity, private val maxBannerParseAdConfig: MaxBannerParseAdConfig) :
    BaseStrategy<MaxAdView>() {

    /**
     * True between showAd and the next hideBanner or disableAd; showAd and hideBanner return early
     * on it, and onAdLoaded reveals the wrapper only while it is true.
     */
    private var visible = false
    private var bannerView: DGAdBannerView? = null
    private var loadedAd: MaxAd? = null
    private var adView: MaxAdView? = null
    /**
     * Reset to 0.0 on every onAdLoaded and overwritten only by the AdMob paid event, so for
     * non-AdMob networks it stays 0.0.
     */
    private var paidRevenue = 0.0
    private var parentGroup: ViewGroup? = null
    /**
     * Reset to "USD" on every load and replaced by the currency code of an AdMob paid event.
     */
    private var currency = "USD"

    /**
     * The lazy listeners give one instance per strategy, each holding a reference back to this
     * strategy so it can update its fields.
     */
    private val adViewListener by lazy {
        MyMaxAdViewAdListener(this)
    }

    private val revenueListener by lazy {
        MyMaxAdRevenueListener(this)
    }

    private val paidEventListener by lazy {
        MyAdmobPaidEventListener(this)
    }

    private val unitId: String by lazy {
        maxBannerParseAdConfig.getUnitId()
    }

    private val amazonPadUnitId: String by lazy {
        maxBannerParseAdConfig.amazonPadUnitId
    }
    private val amazonUnitId: String by lazy {
        maxBannerParseAdConfig.amazonUnitId
    }

    /**
     * Clears visible so a later showAd goes through again. parentGroup.removeAllViews drops every
     * child of the parent layout, not only the wrapper.
     */
    override fun disableAd() {
        visible = false
        pause()
        ensureBannerView()?.removeAllViews()
        parentGroup?.removeAllViews()
    }

    override fun hideBanner() {
        // A hide while already hidden does nothing.
        if (!visible) return

        visible = false
        ensureBannerView()?.visibility = View.GONE
        pause()
    }

    /**
     * Tablets use the LEADER format with the pad slot and phones use BANNER with the phone slot.
     * An empty slot skips Amazon and loads Max at once. Otherwise the Amazon request is sized from
     * the Max format, and both of its callbacks still call loadAd, so the Amazon result only adds
     * a local extra.
     */
    private fun loadBannerAd() {
        createAdView()
        val adFormat: MaxAdFormat
        val slotUUID: String
        if (AppLovinSdkUtils.isTablet(activity)) {
            adFormat = MaxAdFormat.LEADER
            slotUUID = amazonPadUnitId
        } else {
            adFormat = MaxAdFormat.BANNER
            slotUUID = amazonUnitId
        }
        if (slotUUID.isEmpty()) {
            adView?.loadAd()
            return
        }
        val amazonAdSize = DTBAdSize(adFormat.size.width, adFormat.size.height, slotUUID)
        val amazonAdRequest =
            DTBAdRequest()
        amazonAdRequest.setSizes(amazonAdSize)
        amazonAdRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                adView?.setLocalExtraParameter("amazon_ad_error", adError)
                adView?.loadAd()
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                adView?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                adView?.loadAd()
            }
        })
    }

    /**
     * With both filters null, any loaded ad counts as ready. With platforms given, the loaded ad's
     * networkName is mapped to a platform and tested with isHit; the return inside let exits
     * isAdReady. A grades-only filter, or no loaded ad, gives false.
     */
    override fun isAdReady(grades: Long?, platforms: Long?): Boolean {
        return if (grades == null && platforms == null) {
            loadedAd != null
        } else {
            if (platforms != null) {
                loadedAd?.let {
                    val platform = DGAdUtil.stringToPlatform(it.networkName)
                    return platform.isHit(platforms)
                }
            }
            false
        }
    }

    /**
     * Only adView is hidden here; callers decide whether the wrapper is hidden as well.
     */
    override fun pause() {
        adView?.visibility = View.GONE
        adView?.stopAutoRefresh()
    }

    override fun resume() {
        adView?.visibility = View.VISIBLE
        adView?.startAutoRefresh()
    }

    override fun setBannerPosition(isTop: Boolean) {
        ensureBannerView()?.setPosition(isTop)
    }

    private var token = ""
    /**
     * Returns true on every path. The token is stored before loading so that toDgAdInfo attaches
     * it to every later event.
     */
    override fun showAd(token: String, adPlatform: Long?): Boolean {
        if (this.visible) return true
        this.token = token
        visible = true
        ensureBannerView()?.visibility = View.VISIBLE
        resume()
        if (adView == null)
            loadBannerAd()
        return true
    }

    /**
     * Creates the wrapper once and re-attaches it whenever it has no parent, for example after
     * disableAd removed it, refreshing parentGroup each time.
     */
    private fun ensureBannerView(): DGAdBannerView? {
        if (bannerView == null) {
            bannerView = DGAdBannerView(activity)
        }
        if (bannerView?.parent == null) {
            parentGroup = ViewUtils.getAdParentLayout(activity)
            parentGroup?.addView(bannerView)
        }
        return bannerView
    }

    /**
     * Returns early once adView exists, so listeners and layout params are set a single time.
     */
    private fun createAdView() {
        if (adView != null) return
        adView = MaxAdView(unitId, activity);

        adView?.setListener(adViewListener);
        adView?.setRevenueListener(revenueListener)
        // Stretch to the width of the screen for banners to be fully functional
        val width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Get the adaptive banner height.
        val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).height;
        val heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);

        adView?.layoutParams = FrameLayout.LayoutParams(width, heightPx);
        // Passed to Max along with the adaptive height computed above.
        adView?.setExtraParameter("adaptive_banner", "true")

        // An addView failure is only logged; adView stays assigned, so no later call recreates or
        // re-adds it.
        try {
            ensureBannerView()?.addView(adView)
        } catch (e: Exception) {
            DGAdLog.e(TAG, "createBannerAd error: " + e.message)
        }
    }

    /**
     * Reads token, adId, paidRevenue and currency at call time, so each event reports the values
     * current when it fires.
     */
    private fun toDgAdInfo(ad: MaxAd): DGAdInfo {
        return DGAdInfoFactory.createAdInfo(ad, token, adId, paidRevenue, currency, maxBannerParseAdConfig)
    }

    companion object {
        private const val TAG = "MaxBannerStrategy"
    }

    /**
     * A new UUID is set on each onAdDisplayed and cleared on display failure or hide, so load and
     * click events before a display carry an empty id.
     */
    private var adId = ""

    private class MyMaxAdViewAdListener(private val owner: MaxBannerStrategy) :
        MaxAdViewAdListener {
        /**
         * Resets revenue and currency for the new ad. For AdMob-served ads, it reaches the Google
         * ad object through the mediation adapter, native or view depending on the network name,
         * and hooks the paid-event listener that supplies the real revenue.
         */
        override fun onAdLoaded(maxAd: MaxAd) {
            DGAdLog.d(TAG, "banner onAdLoaded " + owner.unitId)
            owner.loadedAd = maxAd
            owner.paidRevenue = 0.0
            owner.currency = "USD"
            if (lowerContains(maxAd.networkName, "admob")) {
                val mediationAdapter = DGGoogleAdMaxAdapter.extractMediationAdapter(maxAd)
                if (lowerContains(maxAd.networkName, "native")) {
                    DGGoogleAdMaxAdapter.getNativeAd(mediationAdapter)
                        ?.setOnPaidEventListener(owner.paidEventListener)
                } else {
                    DGGoogleAdMaxAdapter.getAdView(mediationAdapter)
                        ?.setOnPaidEventListener(owner.paidEventListener)
                }
            }
            // Auto-refresh loads can arrive while hidden, so the wrapper is shown only if showAd
            // is still in effect.
            if (owner.visible)
                owner.ensureBannerView()?.visibility = View.VISIBLE
            DGAdHandler.adManagerListener?.onAdLoaded(owner.toDgAdInfo(maxAd))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            DGAdLog.e(TAG, "banner onAdLoadFailed " + error.message)
            DGAdHandler.adManagerListener?.onAdLoadFailed(adUnitId, error.message)
        }

        override fun onAdClicked(ad: MaxAd?) {
            DGAdLog.d(TAG, "banner onAdClicked " + owner.unitId)
            if (ad != null) {
                DGAdHandler.adManagerListener?.onAdClicked(owner.toDgAdInfo(ad))
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            DGAdLog.e(TAG, "banner onAdDisplayFailed " + error?.message)
            if (ad != null) {
                DGAdHandler.adManagerListener?.onAdDisplayFailed(owner.toDgAdInfo(ad))
            }
            owner.adId = ""
        }

        override fun onAdDisplayed(ad: MaxAd?) {
            DGAdLog.d(TAG, "banner onAdDisplayed " + owner.unitId)
            // Set before building DGAdInfo so the displayed event carries the new id.
            owner.adId = UUID.randomUUID().toString()
            if (ad != null) {
                DGAdHandler.adManagerListener?.onAdDisplayed(owner.toDgAdInfo(ad))
            }
        }

        override fun onAdHidden(ad: MaxAd?) {
            DGAdLog.d(TAG, "banner onAdHidden " + owner.unitId)
            if (ad != null) {
                DGAdHandler.adManagerListener?.onAdHidden(owner.toDgAdInfo(ad))
            }
            owner.adId = ""
        }

        override fun onAdCollapsed(ad: MaxAd?) {
            DGAdLog.d(TAG, "banner onAdCollapsed " + owner.unitId)
        }

        override fun onAdExpanded(ad: MaxAd?) {
            DGAdLog.d(TAG, "banner onAdExpanded " + owner.unitId)
        }
    }

    private class MyMaxAdRevenueListener(private val owner: MaxBannerStrategy) :
        MaxAdRevenueListener {
        /**
         * paidRevenue may still be 0.0 here if the AdMob paid event has not fired yet for this ad.
         */
        override fun onAdRevenuePaid(ad: MaxAd?) {
            if (ad == null) return
            DGAdHandler.adRevenueListener?.onAdRevenuePaid(owner.toDgAdInfo(ad))
        }
    }

    private class MyAdmobPaidEventListener(private val ownerBanner: MaxBannerStrategy) :
        OnPaidEventListener {
        override fun onPaidEvent(adValue: AdValue) {
            // valueMicros is divided by 1000.0, so 1,500,000 micros is stored as 1500.0.
            ownerBanner.paidRevenue = adValue.valueMicros / 1000.0
            ownerBanner.currency = adValue.currencyCode
            DGAdLog.d(TAG, "Max Banner 插屏真实价格 " + ownerBanner.paidRevenue)
        }
    }
}
