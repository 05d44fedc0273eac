// Stand-in for SafeDK's Logger (ad-safety instrumentation, not rebuilt): writes to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String... messages) {
        Log.d("SafeDK", String.join(" ", messages));
    }
}
