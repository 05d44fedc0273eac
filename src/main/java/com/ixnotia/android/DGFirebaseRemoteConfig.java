package com.ixnotia.android;

import android.content.Context;

import com.bigcake.android.numberbubble.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity.melteno.RemoteConfig;

/**
 * RemoteConfig over Firebase Remote Config, with the app's defaults from res/xml/remote_config_defaults.xml.
 * A key that is neither fetched nor among the defaults, or whose value is empty, answers the caller's default.
 */
public class DGFirebaseRemoteConfig implements RemoteConfig.Impl {
    private final FirebaseRemoteConfig mConfig = FirebaseRemoteConfig.getInstance();

    public DGFirebaseRemoteConfig() {
        mConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @Override
    public void fetch(Context context, final RemoteConfig.OnCompleteListener listener) {
        mConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // false means nothing new was activated: the values are the ones already cached.
                boolean success = task.isSuccessful();
                listener.onComplete(success, success && !task.getResult());
            }
        });
    }

    private boolean has(String key) {
        return !mConfig.getString(key).isEmpty();
    }

    @Override
    public boolean getBoolForKey(String key, boolean defaultValue) {
        return has(key) ? mConfig.getBoolean(key) : defaultValue;
    }

    @Override
    public double getDoubleForKey(String key, double defaultValue) {
        return has(key) ? mConfig.getDouble(key) : defaultValue;
    }

    @Override
    public int getIntForKey(String key, int defaultValue) {
        return has(key) ? (int) mConfig.getLong(key) : defaultValue;
    }

    @Override
    public String getStringForKey(String key, String defaultValue) {
        return has(key) ? mConfig.getString(key) : defaultValue;
    }
}
