package com.bigcake.android.numberbubble;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.dralerix.melteno.template.UnityFirebase;
import com.ixnotia.android.DGFirebaseRemoteConfig;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.handler.ExceptionHandler;
import com.melteno.sdk.TA;
import com.unity.melteno.RemoteConfig;
import com.unity.melteno.UnityAdjust;

/**
 * Sets up the app-wide services before the game activity starts. Debug builds (debuggable) turn on
 * the debug switch and the log.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppContext.getInstance().onCreate(new AppConfig(this, debug, debug, AppActivity.class.getName(), new ExceptionHandler() {
            @Override
            public void onException(Throwable e) {
                UnityFirebase.recordException(e);
            }

            @Override
            public void setExceptionCustomKey(String key, String value) {
                UnityFirebase.setCrashlyticsCustomKey(key, value);
            }
        }));
        UnityFirebase.getInstance().initFirebase(this);
        // The remote config (its shipped defaults until a fetch) answers Owl for every user; users in "RU" fetch none.
        RemoteConfig.setImpl(new DGFirebaseRemoteConfig());
        UnityAdjust.onCreate(this);
        TA.init(this);
    }
}
