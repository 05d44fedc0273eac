// Stand-in for the Adjust SDK (v4 API): no attribution server is reached. Once Adjust.onCreate has run, the
// attribution and adid come from the system properties stub.adjust.network (default "Organic"),
// stub.adjust.campaign, stub.adjust.adgroup, stub.adjust.creative and stub.adjust.adid (default: an id the stand-in
// makes), and the attribution listener hears of it on the main looper. What the app hands over (push token, session
// callback parameters, third-party sharing) is printed.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Adjust {
    private static volatile AdjustAttribution sAttribution;

    public static void onCreate(final AdjustConfig config) {
        final AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = System.getProperty("stub.adjust.network", "Organic");
        attribution.campaign = System.getProperty("stub.adjust.campaign");
        attribution.adgroup = System.getProperty("stub.adjust.adgroup");
        attribution.creative = System.getProperty("stub.adjust.creative");
        attribution.adid = System.getProperty("stub.adjust.adid", UUID.randomUUID().toString().replace("-", ""));
        StringBuilder trackerName = new StringBuilder(attribution.network);
        for (String part : new String[]{attribution.campaign, attribution.adgroup, attribution.creative}) {
            if (part != null) trackerName.append("::").append(part);
        }
        attribution.trackerName = trackerName.toString();
        sAttribution = attribution;
        System.out.println("[Adjust] onCreate " + config.appToken + " " + config.environment + " " + attribution);
        if (config.onAttributionChangedListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    config.onAttributionChangedListener.onAttributionChanged(attribution);
                }
            });
        }
    }

    public static AdjustAttribution getAttribution() {
        return sAttribution;
    }

    public static String getAdid() {
        AdjustAttribution attribution = sAttribution;
        return attribution != null ? attribution.adid : null;
    }

    public static void setPushToken(String token, Context context) {
        System.out.println("[Adjust] setPushToken " + token);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        System.out.println("[Adjust] addSessionCallbackParameter " + key + " " + value);
    }

    public static void removeSessionCallbackParameter(String key) {
        System.out.println("[Adjust] removeSessionCallbackParameter " + key);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        System.out.println("[Adjust] trackThirdPartySharing " + thirdPartySharing.isEnabled + " "
                + thirdPartySharing.granularOptions);
    }
}
