package com.unity.melteno;

import android.content.Context;

/**
 * The app's remote config, answered by the backend set with setImpl. Until one is set, every getter
 * returns the caller's default.
 */
public class RemoteConfig {

    public interface OnCompleteListener {
        void onComplete(boolean success, boolean fromCache);
    }

    public interface Impl {
        void fetch(Context context, OnCompleteListener listener);

        boolean getBoolForKey(String key, boolean defaultValue);

        double getDoubleForKey(String key, double defaultValue);

        int getIntForKey(String key, int defaultValue);

        String getStringForKey(String key, String defaultValue);
    }

    private static Impl sImpl;

    public static void setImpl(Impl impl) {
        sImpl = impl;
    }

    public static void fetch(Context context, OnCompleteListener listener) {
        sImpl.fetch(context, listener);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return sImpl != null ? sImpl.getStringForKey(key, defaultValue) : defaultValue;
    }
}
