// Stand-in for Firebase Analytics: records and prints the events (with the default event parameters merged in), and
// prints the user id and user properties it is given, instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {
    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }

    private static FirebaseAnalytics sInstance;

    /** Logged events in order: the name and the parameters as they would be sent. */
    public final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();
    private final Bundle mDefaultParameters = new Bundle();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle sent = new Bundle();
        synchronized (mDefaultParameters) {
            sent.putAll(mDefaultParameters);
        }
        if (params != null) {
            sent.putAll(params);
        }
        events.add(new Pair<>(name, sent));
        System.out.println("[Firebase] logEvent " + name + " " + toString(sent));
    }

    public void setUserProperty(String name, String value) {
        System.out.println("[Firebase] setUserProperty " + name + " " + value);
    }

    public void setUserId(String id) {
        System.out.println("[Firebase] setUserId " + id);
    }

    public void setDefaultEventParameters(Bundle parameters) {
        synchronized (mDefaultParameters) {
            if (parameters == null) {
                mDefaultParameters.clear();
            } else {
                // A key whose value is null stays as a null parameter on every later event;
                // Firebase clears that default parameter instead.
                mDefaultParameters.putAll(parameters);
            }
        }
        System.out.println("[Firebase] setDefaultEventParameters " + toString(parameters));
    }

    private static String toString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
