/*
 * Reads values from the application meta-data in the manifest through the package manager and
 * turns each into a string or a boolean. A missing bundle, key or package gives null or the
 * caller's default.
 */
package com.melteno.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melteno.common.AppContext;

/**
 * Reads the &lt;application&gt; meta-data of the manifest.
 */
public final class Util {

    private Util() {
    }

    private static Object getMetaDataValue(String key) {
        Context context = AppContext.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.get(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the value as a string (numbers and booleans included), or null when absent.
     */
    public static String getMetaData(String key) {
        Object value = getMetaDataValue(key);
        return value != null ? String.valueOf(value) : null;
    }

    public static boolean getMetaDataBoolean(String key, boolean defaultValue) {
        Object value = getMetaDataValue(key);
        // parseBoolean is true only for "true" in any case, so any other present value, numbers
        // included, gives false rather than the default.
        return value != null ? Boolean.parseBoolean(String.valueOf(value)) : defaultValue;
    }
}
