// Stand-in for the cross-promotion/stats SDK's app config (com.degoo.diguogameshow, native and server-backed in the
// real SDK). The config is the JSON file named by the system property stub.appconfig (default: appconfig.json next
// to this file, read from the project root): "game_function_settings" (an object of settings), "ta_rate" (0-100,
// default 100), "ta_on" (default true), "ta_off_countries" (country codes where TA is off),
// "local_cb_interstitial" and "cross_promo" (the promoted apps: appPackage, adjust_tracker, adjust_creative).
// A missing or malformed file counts as an empty config.
package com.degoo.diguogameshow;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AppConfig {
    public interface Listener {
        void onAppConfigLoaded(boolean success);
    }

    private static JSONObject sConfig;
    private static Listener sListener;

    /** Reads the config file anew; returns whether it could be read. */
    static synchronized boolean load() {
        String path = System.getProperty("stub.appconfig", "stubs/com/degoo/diguogameshow/appconfig.json");
        try {
            sConfig = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            System.out.println("[AppConfig] loaded " + path);
            return true;
        } catch (Exception e) {
            System.out.println("[AppConfig] cannot load " + path + ": " + e);
            if (sConfig == null) {
                sConfig = new JSONObject();
            }
            return false;
        }
    }

    private static synchronized JSONObject config() {
        if (sConfig == null) {
            load();
        }
        return sConfig;
    }

    private static JSONObject settings() {
        JSONObject settings = config().optJSONObject("game_function_settings");
        return settings != null ? settings : new JSONObject();
    }

    public static synchronized void setListener(Listener listener) {
        sListener = listener;
    }

    static synchronized Listener getListener() {
        return sListener;
    }

    public static boolean getGameFunctionSetting(Context context, String key, boolean defaultValue) {
        return settings().optBoolean(key, defaultValue);
    }

    public static float getGameFunctionSetting(Context context, String key, float defaultValue) {
        return (float) settings().optDouble(key, defaultValue);
    }

    public static boolean getIsLocalCBInterstititial() {
        return config().optBoolean("local_cb_interstitial", false);
    }

    public static float getTARate(Context context) {
        return (float) config().optDouble("ta_rate", 100);
    }

    public static boolean isTAOn(Context context, String countryCode) {
        JSONArray off = config().optJSONArray("ta_off_countries");
        for (int i = 0; off != null && i < off.length(); i++) {
            if (off.optString(i).equalsIgnoreCase(countryCode)) {
                return false;
            }
        }
        return config().optBoolean("ta_on", true);
    }

    /** The first promoted app, or null when the config has none. */
    public static FGAppItem crossPromoItem() {
        JSONArray apps = config().optJSONArray("cross_promo");
        JSONObject app = apps != null ? apps.optJSONObject(0) : null;
        if (app == null) {
            return null;
        }
        FGAppItem item = new FGAppItem();
        item.appPackage = app.optString("appPackage");
        item.adjust_tracker = app.optString("adjust_tracker");
        item.adjust_creative = app.optString("adjust_creative");
        return item;
    }
}
