/*
 * Hashing and ad-network name helpers; platform lookup is a substring match against an ordered
 * keyword list.
 */
package com.melteno.googlead.common.utils

import com.melteno.googlead.common.model.DGAdPlatform
import java.security.MessageDigest

object DGAdUtil {
    // 网络名关键字 -> 平台，先匹配先得
    private val platformNames = listOf(
        "ad manager" to DGAdPlatform.GoogleAdManager,
        "admob" to DGAdPlatform.Admob,
        "adsense" to DGAdPlatform.Admob,
        "google" to DGAdPlatform.Admob,
        "facebook" to DGAdPlatform.Facebook,
        "meta" to DGAdPlatform.Facebook,
        "amazon" to DGAdPlatform.Amazon,
        "unity" to DGAdPlatform.Unity,
        "chartboost" to DGAdPlatform.Chartboost,
        "fyber" to DGAdPlatform.Fyber,
        "dt exchange" to DGAdPlatform.Fyber,
        "vungle" to DGAdPlatform.Vungle,
        "liftoff" to DGAdPlatform.Vungle,
        "adcolony" to DGAdPlatform.Adcolony,
        "pangle" to DGAdPlatform.Pangle,
        "ironsource" to DGAdPlatform.IronSource,
        "applovin" to DGAdPlatform.AppLovin,
        "mintegral" to DGAdPlatform.Mintegral,
        "tapjoy" to DGAdPlatform.Tapjoy,
        "inmobi" to DGAdPlatform.InMobi,
        "verve" to DGAdPlatform.Verve,
        "smaato" to DGAdPlatform.Smaato,
        "pubmatic" to DGAdPlatform.PubMatic,
        "yandex" to DGAdPlatform.Yandex,
        "bigo" to DGAdPlatform.BigoAds,
        "bidmachine" to DGAdPlatform.Bidmachine,
    )

    /**
     * Returns 32 lowercase hex digits, two per byte with %02x keeping leading zeros; the text is
     * encoded as UTF-8, and null input or any failure gives null.
     */
    fun md5(input: String?): String? {
        if (input == null) return null
        return try {
            MessageDigest.getInstance("MD5").digest(input.toByteArray())
                .joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
    }

    // 网络名（不区分大小写）转平台，未知为 Unknown
    fun stringToPlatform(name: String?): DGAdPlatform {
        // The list is searched in order, so earlier keywords win: "Google Ad Manager" hits "ad
        // manager" and maps to GoogleAdManager before "google" is tried. A null name matches
        // nothing and gives Unknown.
        return platformNames.firstOrNull { name.lowerContains(it.first) }?.second ?: DGAdPlatform.Unknown
    }
}
