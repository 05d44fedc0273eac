package com.unity.melteno;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.melteno.common.AppContext;
import com.melteno.common.util.Util;
import com.melteno.privacy.tools.DGPrivacyUtils;
import com.melteno.sdk.TA;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's calls into Adjust.
 */
public class UnityAdjust {

    /**
     * Starts Adjust with the manifest's app token, in the sandbox in debug builds. An attribution
     * that arrives after the game activity's start is tracked (TA) and set on Firebase when it comes.
     */
    public static void onCreate(Context context) {
        AdjustConfig config = new AdjustConfig(context, Util.getMetaData("com.melteno.adjust.apptoken"),
                AppContext.getInstance().isDebug() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(attribution -> {
            TA.trackAttribution(attribution);
            UnityFirebase.setAttribution(attribution);
        });
        Adjust.onCreate(config);
    }

    public static boolean isOrganic(AdjustAttribution attribution) {
        return "Organic".equals(attribution.network);
    }

    /**
     * Fills the macros of an Adjust click or impression URL and requests it in the background. The
     * iOS and Fire ids are left empty.
     */
    public static void adjustTrackUrl(String urlTemplate, String tracker, String campaign, String adgroup, String creative) {
        String androidId = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        final String url = urlTemplate.replace("{tracker}", encode(tracker))
                .replace("{campaign_macro}", encode(campaign))
                .replace("{adgroup}", encode(adgroup))
                .replace("{creative}", encode(creative))
                .replace("{idfa}", "")
                .replace("{idfv}", "")
                .replace("{gaid}", encode(Utils.getPlayAdId()))
                .replace("{andid}", encode(androidId))
                .replace("{fireadid}", "");
        AppContext.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        });
    }

    private static String encode(String value) {
        return value != null ? Uri.encode(value) : "";
    }

    /**
     * Tells Adjust whether Google's DMA rules apply to the user, and the user's consent where they do.
     */
    public static void gatherDMA(boolean isEEA) {
        String granted = !isEEA || DGPrivacyUtils.hasConsent() ? "1" : "0";
        AdjustThirdPartySharing sharing = new AdjustThirdPartySharing(null);
        sharing.addGranularOption("google_dma", "eea", isEEA ? "1" : "0");
        sharing.addGranularOption("google_dma", "ad_personalization", granted);
        sharing.addGranularOption("google_dma", "ad_user_data", granted);
        Adjust.trackThirdPartySharing(sharing);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        Adjust.addSessionCallbackParameter(key, value);
    }

    public static void removeSessionCallbackParameter(String key) {
        Adjust.removeSessionCallbackParameter(key);
    }
}
