package com.dralerix.melteno.template;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The game activity, its paused state and the Google advertising id, shared by the template
 * classes.
 */
public class Utils {
    private static WeakReference<Activity> sActivity;
    private static boolean sAppPaused = false;
    private static String sPlayAdId = "";

    public static void setActivity(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    public static Activity getActivity() {
        return sActivity != null ? sActivity.get() : null;
    }

    public static void setAppPaused(boolean paused) {
        sAppPaused = paused;
    }

    public static void setPlayAdId(String gaid) {
        sPlayAdId = gaid;
    }

    public static String getPlayAdId() {
        return sPlayAdId;
    }
}
