// Stand-in for Firebase Crashlytics: records and prints the custom keys and exceptions it is given instead of
// reporting them.
package com.google.firebase.crashlytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics sInstance;

    public final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Throwable> exceptions = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
        System.out.println("[Crashlytics] recordException " + throwable);
    }

    public void setCustomKey(String key, String value) {
        // Keeps any number of keys at full length; Crashlytics keeps at most 64 and truncates long
        // values.
        customKeys.put(key, value);
        System.out.println("[Crashlytics] setCustomKey " + key + " " + value);
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        customKeys.putAll(keysAndValues.keysAndValues);
        System.out.println("[Crashlytics] setCustomKeys " + keysAndValues.keysAndValues);
    }
}
