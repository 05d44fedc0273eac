package com.melteno.common;

import java.util.Locale;

/**
 * Log of the support layer. Messages are format strings with their arguments. Errors print by
 * default; AppContext lowers the level to DEBUG when its config enables the log.
 */
public final class Log {

    private static final String TAG = "AppContext";

    private static final Log INSTANCE = new Log();

    private volatile LogLevel level = LogLevel.ERROR;

    private volatile boolean enabled = true;

    private Log() {
    }

    public static Log getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(LogLevel level, boolean enabled) {
        this.level = level;
        this.enabled = enabled;
    }

    private boolean isLoggable(LogLevel level) {
        return enabled && level.compareTo(this.level) >= 0;
    }

    public static void d(String format, Object... args) {
        if (INSTANCE.isLoggable(LogLevel.DEBUG)) {
            android.util.Log.d(TAG, format(format, args));
        }
    }

    public static void e(String format, Object... args) {
        if (INSTANCE.isLoggable(LogLevel.ERROR)) {
            android.util.Log.e(TAG, format(format, args));
        }
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
