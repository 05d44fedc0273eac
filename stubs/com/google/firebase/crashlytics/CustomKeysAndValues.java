// Stand-in for Firebase Crashlytics' CustomKeysAndValues: a set of custom keys built at once.
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomKeysAndValues {
    final Map<String, String> keysAndValues;

    CustomKeysAndValues(Map<String, String> keysAndValues) {
        this.keysAndValues = keysAndValues;
    }

    public static class Builder {
        private final Map<String, String> mKeysAndValues = new LinkedHashMap<>();

        public Builder putString(String key, String value) {
            mKeysAndValues.put(key, value);
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(new LinkedHashMap<>(mKeysAndValues));
        }
    }
}
