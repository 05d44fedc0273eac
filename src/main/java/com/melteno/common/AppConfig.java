package com.melteno.common;

import android.content.Context;

import com.melteno.common.handler.ExceptionHandler;

/**
 * The settings AppContext is started with: the (Application) context, the debug and log switches,
 * the fully qualified class name of the game activity and the app's exception handler.
 */
public class AppConfig {

    public Context context;

    public boolean isDebug;

    public boolean enableLog;

    public String gameActivity;

    public ExceptionHandler exceptionHandler;

    public AppConfig(Context context, boolean isDebug, boolean enableLog, String gameActivity,
                     ExceptionHandler exceptionHandler) {
        this.context = context;
        this.isDebug = isDebug;
        this.enableLog = enableLog;
        this.gameActivity = gameActivity;
        this.exceptionHandler = exceptionHandler;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public String getGameActivity() {
        return gameActivity;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }
}
