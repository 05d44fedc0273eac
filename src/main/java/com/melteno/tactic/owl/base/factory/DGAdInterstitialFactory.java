/*
 * Maps an ad platform to an interstitial adapter class name and builds that adapter by reflection,
 * so this module does not refer to the adapter classes at compile time. buildCustomEvent returns
 * null when there is no mapping or creation fails. isImplemented checks whether a named class
 * loads as an interstitial adapter and caches the answer in a map separate from the other
 * factories.
 */
package com.melteno.tactic.owl.base.factory;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.event.DGAdInterstitialCustomEvent;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdInterstitialFactory {
    private static HashMap<String, Boolean> sClassQuery = new HashMap<>();

    /**
     * Facebook, Admob and Unity each map to an interstitial class; any other platform, or null,
     * yields null.
     */
    public static String getClassName(DGAdPlatform platform) {
        if (DGAdPlatform.Facebook == platform) {
            return "com.melteno.tactic.owl.adapter.facebook.FacebookInterstitial";
        } else if (DGAdPlatform.Admob == platform) {
            return "com.melteno.tactic.owl.adapter.google.GooglePlayServicesInterstitial";
        } else if (DGAdPlatform.Unity == platform) {
            return "com.melteno.tactic.owl.adapter.unity.UnityInterstitial";
        }

        return null;
    }

    public static DGAdInterstitialCustomEvent buildCustomEvent(DGAdPlatform platform) {
        String className = getClassName(platform);
        if (className != null) {
            try {
                Constructor<?> constructor =
                        Class.forName(className)
                                .asSubclass(DGAdInterstitialCustomEvent.class)
                                .getDeclaredConstructor();
                // This makes a non-public no-argument constructor usable. Any reflection failure,
                // including ClassNotFoundException or a ClassCastException from asSubclass, goes
                // to DGAdHandler.INSTANCE.onException and the method returns null.
                constructor.setAccessible(true);
                return (DGAdInterstitialCustomEvent) constructor.newInstance();
            } catch (Exception e) {
                DGAdHandler.INSTANCE.onException(e);
            }
        }
        return null;
    }

    public static boolean isImplemented(String className) {
        // The first lookup for a name stores its result, true or false, so later calls for the
        // same name never reload the class.
        if (sClassQuery.containsKey(className)) {
            return sClassQuery.get(className).booleanValue();
        }
        boolean result = false;
        try {
            Class<? extends DGAdInterstitialCustomEvent> customEvent =
                    Class.forName(className).asSubclass(DGAdInterstitialCustomEvent.class);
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
