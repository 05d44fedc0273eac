package com.melteno.privacy.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.melteno.common.util.PrivacyUtil;
import com.melteno.googlead.common.model.DGPrivacySettings;

/**
 * The user's country for the privacy rules, and the consent answers, kept in the app's own preferences.
 * The ad SDK's DGPrivacySettings.isAgreeGDPR follows the stored answer.
 */
public class DGPrivacyUtils {
    private static final String PREFS = "dg_privacy";
    private static final String KEY_CONSENT = "consent";
    private static final String KEY_REFUSED_TIMES = "refused_times";

    private static Context sContext;
    private static String sCountryCode;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
        DGPrivacySettings.INSTANCE.setAgreeGDPR(hasConsent());
    }

    public static void setCountryCode(String countryCode) {
        sCountryCode = countryCode;
    }

    public static boolean isEEA() {
        return DgPrivacySetting.INSTANCE.getDebug() || PrivacyUtil.isEEAUser(sCountryCode);
    }

    private static SharedPreferences getPrefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean hasConsent() {
        return getPrefs().getBoolean(KEY_CONSENT, false);
    }

    public static int getRefusedTimes() {
        return getPrefs().getInt(KEY_REFUSED_TIMES, 0);
    }

    /**
     * Consent resets the refusals; a refusal adds one.
     */
    public static void setConsent(boolean consent) {
        getPrefs().edit().putBoolean(KEY_CONSENT, consent)
                .putInt(KEY_REFUSED_TIMES, consent ? 0 : getRefusedTimes() + 1).apply();
        DGPrivacySettings.INSTANCE.setAgreeGDPR(consent);
    }
}
