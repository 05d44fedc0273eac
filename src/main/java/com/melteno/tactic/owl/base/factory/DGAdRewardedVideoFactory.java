/*
 * Maps an ad platform to a rewarded-video adapter class name and creates that adapter
 * reflectively, so this module does not refer to the adapter classes at compile time.
 * buildCustomEvent gives null when the platform has no mapping or construction throws.
 * isImplemented tells whether a named class loads as a rewarded-video adapter and caches the
 * result in this factory's own map.
 */
package com.melteno.tactic.owl.base.factory;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.event.DGAdRewardedVideoCustomEvent;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdRewardedVideoFactory {
    private static HashMap<String, Boolean> sClassQuery = new HashMap<>();

    /**
     * Facebook, Admob and Unity each have a rewarded-video class; every other value, null
     * included, returns null.
     */
    public static String getClassName(DGAdPlatform platform) {
        if (DGAdPlatform.Facebook == platform) {
            return "com.melteno.tactic.owl.adapter.facebook.FacebookRewardedVideo";
        } else if (DGAdPlatform.Admob == platform) {
            return "com.melteno.tactic.owl.adapter.google.GooglePlayServicesRewardedVideo";
        } else if (DGAdPlatform.Unity == platform) {
            return "com.melteno.tactic.owl.adapter.unity.UnityRewardedVideo";
        }

        return null;
    }

    public static DGAdRewardedVideoCustomEvent buildCustomEvent(DGAdPlatform platform) {
        String className = getClassName(platform);
        if (className != null) {
            try {
                Constructor<?> constructor =
                        Class.forName(className)
                                .asSubclass(DGAdRewardedVideoCustomEvent.class)
                                .getDeclaredConstructor();
                // This lets a private or package-private no-argument constructor be called.
                // Exceptions from loading, the asSubclass type check or instantiation are caught
                // and handed to DGAdHandler.INSTANCE.onException, and null is returned.
                constructor.setAccessible(true);
                return (DGAdRewardedVideoCustomEvent) constructor.newInstance();
            } catch (Exception e) {
                DGAdHandler.INSTANCE.onException(e);
            }
        }
        return null;
    }

    public static boolean isImplemented(String className) {
        // Cached answers, positive and negative, are keyed by the exact class name string passed
        // in, so repeated checks skip Class.forName.
        if (sClassQuery.containsKey(className)) {
            return sClassQuery.get(className).booleanValue();
        }
        boolean result = false;
        try {
            Class<? extends DGAdRewardedVideoCustomEvent> customEvent =
                    Class.forName(className).asSubclass(DGAdRewardedVideoCustomEvent.class);
            if (customEvent != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
            // Adapter not bundled
        }

        sClassQuery.put(className, result);
        return result;
    }
}
