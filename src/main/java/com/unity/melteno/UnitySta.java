package com.unity.melteno;

import com.dralerix.melteno.template.UnityFirebase;
import com.melteno.common.UserPrefs;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.sdk.TA;
import com.melteno.unity.iap.IUnityPurchase;
import com.melteno.unity.iap.IUnitySkuDetails;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's statistics: ad and purchase events go to UnityFirebase and TA, and the values they
 * share (country, total ad revenue, daily opens, the id the game gave with a show) are kept here.
 */
public class UnitySta {
    private static final String kAdRevenue = "ad_revenue";
    private static final String kOpenDay = "open_day";
    private static final String kOpenTimes = "open_times";

    private static String sCountryCode = "";
    private static boolean sOpenCounted = false;
    private static final Map<String, String> sTokenIds = new HashMap<>();

    public static void setCountryCode(String countryCode) {
        sCountryCode = countryCode;
    }

    public static String getCountryCode() {
        return sCountryCode;
    }

    /**
     * Ad revenue of all paid events so far, kept across runs.
     */
    public static double getAdRevenue() {
        return UserPrefs.getDoubleForKey(kAdRevenue, 0);
    }

    /**
     * Launches today, this one included: the first call in a process counts it, and the count
     * starts again at 1 on a new day.
     */
    public static synchronized int getAppOpenTimesDaily() {
        if (!sOpenCounted) {
            sOpenCounted = true;
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            long times = today.equals(UserPrefs.getStringForKey(kOpenDay, "")) ? UserPrefs.getLongForKey(kOpenTimes, 0) : 0;
            UserPrefs.setStringForKey(kOpenDay, today);
            UserPrefs.setLongForKey(kOpenTimes, times + 1);
        }
        return (int) UserPrefs.getLongForKey(kOpenTimes, 0);
    }

    /**
     * The id the game gave with the show of this token; the token itself when it gave none.
     */
    public static String getTokenId(String token) {
        synchronized (sTokenIds) {
            String id = sTokenIds.get(token);
            return id != null ? id : token;
        }
    }

    public static void setTokenId(String token, String id) {
        synchronized (sTokenIds) {
            sTokenIds.put(token, id);
        }
    }

    public static void onRevenuePaid(DGAdInfo adInfo) {
        if (adInfo.getRevenue() != null) {
            UserPrefs.setDoubleForKey(kAdRevenue, getAdRevenue() + adInfo.getRevenue());
        }
        UnityFirebase.logAdEcpmEvent(adInfo);
        TA.trackAdRevenue(adInfo);
    }

    public static void onAdImpressionEvent(DGAdInfo adInfo) {
        UnityFirebase.logAdImpressionEvent(adInfo);
        TA.trackAdImpression(adInfo);
    }

    public static void onAdDidClick(DGAdInfo adInfo) {
        TA.trackAdDidClick(adInfo);
    }

    public static void onAdDidDismiss(DGAdInfo adInfo) {
        track("ad_close", TA.toAdJson(adInfo));
    }

    public static void onAdRewarded(DGAdInfo adInfo) {
        track("ad_reward", TA.toAdJson(adInfo));
    }

    public static void onIapStartPurchase(String sku, IUnitySkuDetails skuDetails) {
        track("iap_start", iapJson(sku, skuDetails));
    }

    public static void onIapPurchaseEvent(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
        JSONObject props = iapJson(purchase.getSku(), skuDetails);
        try {
            props.put("order_id", purchase.getOrderId());
        } catch (JSONException ignored) {
        }
        track("iap_purchase", props);
    }

    public static void onIabPurchaseFailed(String sku, IUnitySkuDetails skuDetails, String errMsg) {
        JSONObject props = iapJson(sku, skuDetails);
        try {
            props.put("error", errMsg);
        } catch (JSONException ignored) {
        }
        track("iap_fail", props);
    }

    private static JSONObject iapJson(String sku, IUnitySkuDetails skuDetails) {
        JSONObject props = new JSONObject();
        try {
            props.put("sku", sku);
            if (skuDetails != null) {
                props.put("price", skuDetails.getPrice());
            }
        } catch (JSONException ignored) {
        }
        return props;
    }

    private static void track(String eventName, JSONObject props) {
        if (TA.isOn()) {
            TA._track(eventName, props);
        }
    }
}
