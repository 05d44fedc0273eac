/*
 * Keeps one shared config object that hands each typed lookup to a pluggable Listener and returns
 * the caller's default when no listener is set. Until setListener is called, every getter returns
 * its default. getFloatArrayForKey reads through getStringForKey and parses the result.
 */
package com.melteno.tactic.owl.base.common;

import android.text.TextUtils;

public class DGAdRemoteConfig {
    private static DGAdRemoteConfig mInstance;

    /**
     * Synchronized so that two threads calling this for the first time cannot each create their
     * own instance.
     */
    public synchronized static DGAdRemoteConfig getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdRemoteConfig();
        }

        return mInstance;
    }

    public interface Listener {
        boolean getBoolForKey(String key, boolean defaultValue);

        double getDoubleForKey(String key, double defaultValue);

        int getIntForKey(String key, int defaultValue);

        String getStringForKey(String key, String defaultValue);
    }

    private DGAdRemoteConfig.Listener mListener;

    public DGAdRemoteConfig.Listener getListener() {
        return mListener;
    }

    public void setListener(DGAdRemoteConfig.Listener listener) {
        mListener = listener;
    }

    /**
     * Each typed getter passes the key and default to the listener unchanged, so the listener
     * decides when the default applies.
     */
    public boolean getBoolForKey(String key, boolean defaultValue) {
        if (mListener != null) {
            return mListener.getBoolForKey(key, defaultValue);
        }
        return defaultValue;
    }

    public int getIntForKey(String key, int defaultValue) {
        if (mListener != null) {
            return mListener.getIntForKey(key, defaultValue);
        }
        return defaultValue;
    }

    public double getDoubleForKey(String key, double defaultValue) {
        if (mListener != null) {
            return mListener.getDoubleForKey(key, defaultValue);
        }
        return defaultValue;
    }

    public String getStringForKey(String key, String defaultValue) {
        if (mListener != null) {
            return mListener.getStringForKey(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Example: " 1.5, 2 " is trimmed and split into [1.5f, 2.0f]. "1,a" and "1,,2" each contain a
     * token that fails to parse, so defaultValue is returned. String.split drops trailing empty
     * tokens, so "1,2," still yields two values.
     */
    public float[] getFloatArrayForKey(String key, float[] defaultValue) {
        // The empty-string default makes a missing key look like a blank value, which falls
        // through to defaultValue.
        String value = getStringForKey(key, "");
        value = value.trim();

        if (!TextUtils.isEmpty(value)) {
            String[] values = value.split(",");
            float[] result = new float[values.length];
            try {
                for (int i = 0; i < values.length; i++) {
                    result[i] = Float.parseFloat(values[i].trim());
                }
                return result;
            } catch (NumberFormatException e) {
                // Malformed list: fall back to the default value
            }
        }

        return defaultValue;
    }
}
