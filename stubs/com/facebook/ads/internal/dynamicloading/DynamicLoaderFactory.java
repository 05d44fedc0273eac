// Stand-in for Facebook Audience Network's DynamicLoaderFactory (ad service, not rebuilt):
// initialisation succeeds on the main looper.
package com.facebook.ads.internal.dynamicloading;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AudienceNetworkAds;

public class DynamicLoaderFactory {
    /**
     * Ignores settings and always reports success; real Audience Network initialisation can report
     * failure.
     */
    public static void initialize(Context context, Bundle settings, AudienceNetworkAds.InitListener listener,
                                  boolean multiprocess) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(new AudienceNetworkAds.InitResult() {
            @Override
            public boolean isSuccess() {
                return true;
            }

            @Override
            public String getMessage() {
                return "initialized";
            }
        }));
    }
}
