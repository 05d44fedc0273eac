/*
 * Maps an ad platform to a banner adapter class name and creates adapters by reflection, so this
 * module does not refer to the adapter classes at compile time. buildCustomEvent returns null when
 * the platform has no banner mapping or construction fails. isImplemented reports whether a named
 * class loads as a banner adapter and caches that answer.
 */
package com.melteno.tactic.owl.base.factory;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.event.DGAdBannerCustomEvent;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdBannerFactory {
    private static HashMap<String, Boolean> sClassQuery = new HashMap<>();

    /**
     * Only Facebook and Admob map to a banner class; Unity, any other platform and null all give
     * null.
     */
    public static String getClassName(DGAdPlatform platform) {
        if (DGAdPlatform.Facebook == platform) {
            return "com.melteno.tactic.owl.adapter.facebook.FacebookBanner";
        } else if (DGAdPlatform.Admob == platform) {
            return "com.melteno.tactic.owl.adapter.google.GooglePlayServicesBanner";
        }

        return null;
    }

    public static DGAdBannerCustomEvent buildCustomEvent(DGAdPlatform platform) {
        String className = getClassName(platform);
        if (className != null) {
            try {
                Constructor<?> constructor =
                        Class.forName(className)
                                .asSubclass(DGAdBannerCustomEvent.class)
                                .getDeclaredConstructor();
                // setAccessible allows a non-public no-argument constructor to be used. A missing
                // class, or one that is not a banner adapter (asSubclass throws
                // ClassCastException), is caught and passed to DGAdHandler.INSTANCE.onException,
                // and the method returns null.
                constructor.setAccessible(true);
                return (DGAdBannerCustomEvent) constructor.newInstance();
            } catch (Exception e) {
                DGAdHandler.INSTANCE.onException(e);
            }
        }
        return null;
    }

    public static boolean isImplemented(String className) {
        // Both true and false results are cached per class name, so a class that is not bundled
        // costs only one Class.forName lookup.
        if (sClassQuery.containsKey(className)) {
            return sClassQuery.get(className).booleanValue();
        }
        boolean result = false;
        try {
            Class<? extends DGAdBannerCustomEvent> customEvent =
                    Class.forName(className).asSubclass(DGAdBannerCustomEvent.class);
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
