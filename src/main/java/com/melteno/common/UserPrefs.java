/*
 * Wraps one private SharedPreferences file named "UserPrefs" behind static typed getters and
 * setters. Each call fetches the preferences again through AppContext.getContext(), so that
 * context must be available before first use. Setters use apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.melteno.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed key-value store of the app, kept in SharedPreferences of AppContext.getContext().
 */
public final class UserPrefs {

    private static final String NAME = "UserPrefs";

    private UserPrefs() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLongForKey(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static float getFloatForKey(String key, float defaultValue) {
        return prefs().getFloat(key, defaultValue);
    }

    public static void setFloatForKey(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /**
     * SharedPreferences has no double, so the value is kept as its long bits.
     */
    public static double getDoubleForKey(String key, double defaultValue) {
        SharedPreferences prefs = prefs();
        // contains is checked first because a stored double's bits can be any long value, so
        // getLong's fallback alone cannot signal a missing key. For example, 1.0 is stored as the
        // long 0x3FF0000000000000 and read back through longBitsToDouble.
        return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0)) : defaultValue;
    }

    public static void setDoubleForKey(String key, double value) {
        prefs().edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
