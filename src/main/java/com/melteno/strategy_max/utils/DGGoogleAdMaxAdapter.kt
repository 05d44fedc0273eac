/*
 * Uses reflection on AppLovin MAX internals to reach the Google Mobile Ads objects held by the
 * Google and Google Ad Manager mediation adapters. The two extract methods follow a fixed chain of
 * declared fields from a MaxAd to its adapter. The get methods then read the adapter's nativeAd,
 * rewardedAd, adView or interstitialAd field. Call an extract method first and pass its result in.
 * Every lookup depends on the internal class and field names of the SDK build in use. Reflection
 * lookup failures are printed and turned into null.
 */
package com.melteno.strategy_max.utils

import com.applovin.impl.mediation.g
import com.applovin.mediation.MaxAd
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter
import com.applovin.mediation.adapters.GoogleMediationAdapter
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * 反射获取 AppLovin 的 Google Adapter
 */
object DGGoogleAdMaxAdapter {

    //获取 Google Adapter of MAX
    fun extractMediationAdapter(maxAd: MaxAd): GoogleMediationAdapter? {
        try {
            // The MaxAd is read as an instance of com.applovin.impl.mediation.a.a. Its field "a"
            // is cast to g, and the field "g" of that object is cast to the adapter type.
            val maxAdClass = Class.forName("com.applovin.impl.mediation.a.a")
            val privateAdField = maxAdClass.getDeclaredField("a")
            // setAccessible lets get read a field even when it is not public.
            privateAdField.setAccessible(true)
            val privateMaxAdInstance = privateAdField.get(maxAd)
            val realMaxAdInstance = privateMaxAdInstance as g
            val adapterField = g::class.java.getDeclaredField("g")
            adapterField.setAccessible(true)
            val realGoogleAdapterInstance = adapterField.get(realMaxAdInstance)
            // Only the three reflection exceptions are caught. A null or differently typed value
            // makes this cast throw to the caller.
            return realGoogleAdapterInstance as GoogleMediationAdapter
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    //获取 Google Ad Manager Adapter of MAX
    fun extractAdManagerAdapter(maxAd: MaxAd): GoogleAdManagerMediationAdapter? {
        // This uses the same field chain as extractMediationAdapter and differs only in the final
        // cast, so the caller chooses between the two by the adapter type it expects.
        try {
            val maxAdClass = Class.forName("com.applovin.impl.mediation.a.a")
            val privateAdField = maxAdClass.getDeclaredField("a")
            privateAdField.setAccessible(true)
            val privateMaxAdInstance = privateAdField.get(maxAd)
            val realMaxAdInstance = privateMaxAdInstance as g
            val adapterField = g::class.java.getDeclaredField("g")
            adapterField.setAccessible(true)
            val realGoogleAdapterInstance = adapterField.get(realMaxAdInstance)
            return realGoogleAdapterInstance as GoogleAdManagerMediationAdapter
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    fun getNativeAd(adapter: GoogleMediationAdapter?): NativeAd? {
        // A null adapter, for example after a failed extract, returns null without any reflection.
        adapter ?: return null
        try {
            val classGoogleAdapter = GoogleMediationAdapter::class.java
            val fieldNativeAd = classGoogleAdapter.getDeclaredField("nativeAd")
            fieldNativeAd.setAccessible(true)
            // The nullable cast lets an unset field come back as null. A value of another type
            // would throw a ClassCastException, which is not caught here.
            return fieldNativeAd.get(adapter) as NativeAd?
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * This reads the adapter's rewardedAd field with the same null guard and nullable cast as
     * getNativeAd.
     */
    fun getRewardedAd(adapter: GoogleMediationAdapter?): RewardedAd?{
        adapter ?: return null
        try {
            val classGoogleAdapter = GoogleMediationAdapter::class.java
            val fieldRewardedAd = classGoogleAdapter.getDeclaredField("rewardedAd")
            fieldRewardedAd.setAccessible(true)
            return fieldRewardedAd.get(adapter) as RewardedAd?
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * This overload takes a non-null Ad Manager adapter and has no null guard, so the caller must
     * check the result of extractAdManagerAdapter first.
     */
    fun getNativeAd(adapter: GoogleAdManagerMediationAdapter): NativeAd? {
        try {
            val classGoogleAdapter = GoogleAdManagerMediationAdapter::class.java
            val fieldNativeAd = classGoogleAdapter.getDeclaredField("nativeAd")
            fieldNativeAd.setAccessible(true)
            return fieldNativeAd.get(adapter) as NativeAd?
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * This is the Ad Manager counterpart of getRewardedAd, and it likewise requires a non-null
     * adapter.
     */
    fun getRewardedAd(adapter: GoogleAdManagerMediationAdapter): RewardedAd?{
        try {
            val classGoogleAdapter = GoogleAdManagerMediationAdapter::class.java
            val fieldRewardedAd = classGoogleAdapter.getDeclaredField("rewardedAd")
            fieldRewardedAd.setAccessible(true)
            return fieldRewardedAd.get(adapter) as RewardedAd?
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    fun getAdView(adapter: GoogleMediationAdapter?): AdView?{
        adapter ?: return null
        try {
            val classGoogleAdapter = GoogleMediationAdapter::class.java
            // Both adapter classes use the field name "adView". Here it is read as a Google
            // AdView.
            val fieldName = classGoogleAdapter.getDeclaredField("adView")
            fieldName.setAccessible(true)
            return fieldName.get(adapter) as AdView?
        }catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * This reads the interstitialAd field of the Google adapter. A null adapter or an unset field
     * gives null.
     */
    fun getInterstitialAd(adapter: GoogleMediationAdapter?): InterstitialAd?{
        adapter ?: return null
        try {
            val classGoogleAdapter = GoogleMediationAdapter::class.java
            val fieldName = classGoogleAdapter.getDeclaredField("interstitialAd")
            fieldName.setAccessible(true)
            return fieldName.get(adapter) as InterstitialAd?
        }catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * This reads the same "adView" field name from the Ad Manager adapter, cast to
     * AdManagerAdView.
     */
    fun getAdManagerAdView(adapter: GoogleAdManagerMediationAdapter): AdManagerAdView?{
        try {
            val classGoogleAdapter = GoogleAdManagerMediationAdapter::class.java
            val fieldName = classGoogleAdapter.getDeclaredField("adView")
            fieldName.setAccessible(true)
            return fieldName.get(adapter) as AdManagerAdView?
        }catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The Ad Manager adapter's interstitialAd field is cast to AdManagerInterstitialAd rather than
     * InterstitialAd.
     */
    fun getAdManagerInterstitialAd(adapter: GoogleAdManagerMediationAdapter): AdManagerInterstitialAd?{
        try {
            val classGoogleAdapter = GoogleAdManagerMediationAdapter::class.java
            val fieldName = classGoogleAdapter.getDeclaredField("interstitialAd")
            fieldName.setAccessible(true)
            return fieldName.get(adapter) as AdManagerInterstitialAd?
        }catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }
}
