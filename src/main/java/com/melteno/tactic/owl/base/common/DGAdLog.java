package com.melteno.tactic.owl.base.common;

import android.util.Log;

import com.melteno.googlead.common.model.DataTransferStation;

/**
 * Owl log with String.format arguments. Debug and verbose lines follow the shared logging switch;
 * errors are always written.
 */
public class DGAdLog {
    private static final String TAG = "OwlAd";

    public static void d(String format, Object... args) {
        if (DataTransferStation.INSTANCE.isLoggingEnabled()) {
            Log.d(TAG, String.format(format, args));
        }
    }

    public static void v(String format, Object... args) {
        if (DataTransferStation.INSTANCE.isLoggingEnabled()) {
            Log.v(TAG, String.format(format, args));
        }
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
