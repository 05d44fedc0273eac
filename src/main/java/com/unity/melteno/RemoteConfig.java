package com.unity.melteno;

import android.content.Context;

import com.melteno.tactic.owl.base.common.DGAdRemoteConfig;

/**
 * The app's remote config, answered by the backend set with setImpl, which also answers the Owl
 * tactic's DGAdRemoteConfig. Until one is set, every getter returns the caller's default.
 */
public class RemoteConfig {

    public interface OnCompleteListener {
        void onComplete(boolean success, boolean fromCache);
    }

    public interface Impl extends DGAdRemoteConfig.Listener {
        void fetch(Context context, OnCompleteListener listener);
    }

    private static Impl sImpl;

    public static void setImpl(Impl impl) {
        sImpl = impl;
        DGAdRemoteConfig.getInstance().setListener(impl);
    }

    public static void fetch(Context context, OnCompleteListener listener) {
        sImpl.fetch(context, listener);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return sImpl != null ? sImpl.getStringForKey(key, defaultValue) : defaultValue;
    }
}
