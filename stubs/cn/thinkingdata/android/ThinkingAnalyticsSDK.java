// Stand-in for the ThinkingData Android SDK 2.x (ThinkingAnalyticsSDK): keeps the super properties, ids and preset
// properties (super properties and ids persist like the real SDK's), and records and prints every event and user
// operation as the data it would send, instead of sending it. Auto-track sends ta_app_install once per install,
// ta_app_end when the app goes to the background and ta_app_crash on an uncaught exception, each with the
// properties the listener adds.
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_END, APP_CRASH }

    public interface AutoTrackEventListener {
        JSONObject eventCallback(AutoTrackEventType eventType, JSONObject properties);
    }

    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();

    /** Every event and user operation in order, as the data that would be sent ("#type", "properties", ...). */
    public final List<JSONObject> records = new CopyOnWriteArrayList<>();
    private final TDConfig mConfig;
    private final SharedPreferences mPrefs;
    private final JSONObject mSuperProperties;
    private final TDPresetProperties mPresetProperties;
    private AutoTrackEventListener mAutoTrackListener;
    private boolean mAutoTrackEnabled;

    private ThinkingAnalyticsSDK(TDConfig config) {
        mConfig = config;
        mPrefs = config.mContext.getSharedPreferences("thinkingdata_" + config.mAppId, Context.MODE_PRIVATE);
        mSuperProperties = read("super_properties");
        JSONObject preset = new JSONObject();
        try {
            preset.put("#os", "Android");
            preset.put("#os_version", Build.VERSION.RELEASE);
            preset.put("#device_model", Build.MODEL);
            preset.put("#manufacturer", Build.MANUFACTURER);
            preset.put("#device_id", getDeviceId());
            preset.put("#bundle_id", config.mContext.getPackageName());
            preset.put("#app_version", config.mContext.getPackageManager()
                    .getPackageInfo(config.mContext.getPackageName(), 0).versionName);
        } catch (Exception e) {
        }
        mPresetProperties = new TDPresetProperties(preset);
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = sInstances.get(config.mAppId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            sInstances.put(config.mAppId, instance);
            System.out.println("[TA] sharedInstance " + config.mAppId + " " + config.mServerUrl + " " + config.mMode);
        }
        return instance;
    }

    /**
     * Only prints the flag, and events are printed whatever it is set to, unlike the ThinkingData
     * SDK, where this turns its own log output on or off.
     */
    public static void enableTrackLog(boolean enable) {
        System.out.println("[TA] enableTrackLog " + enable);
    }

    /** No time server is asked: the device clock is used. */
    public static void calibrateTimeWithNtp(String... ntpServer) {
        System.out.println("[TA] calibrateTimeWithNtp " + String.join(",", ntpServer));
    }

    public String getDeviceId() {
        return id("device_id");
    }

    public String getDistinctId() {
        return id("distinct_id");
    }

    public synchronized JSONObject getSuperProperties() {
        return copy(mSuperProperties);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(mSuperProperties, properties);
        saveSuperProperties();
    }

    public synchronized void unsetSuperProperty(String key) {
        mSuperProperties.remove(key);
        saveSuperProperties();
    }

    public synchronized void clearSuperProperties() {
        for (Iterator<String> keys = copy(mSuperProperties).keys(); keys.hasNext(); ) {
            mSuperProperties.remove(keys.next());
        }
        saveSuperProperties();
    }

    public TDPresetProperties getPresetProperties() {
        return mPresetProperties;
    }

    public void login(String accountId) {
        mPrefs.edit().putString("account_id", accountId).apply();
        System.out.println("[TA] login " + accountId);
    }

    public void logout() {
        mPrefs.edit().remove("account_id").apply();
        System.out.println("[TA] logout");
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        send("track", eventName, eventProperties(properties), null, null);
    }

    public void track(ThinkingAnalyticsEvent event) {
        String id = event.mId != null ? event.mId : getDeviceId();
        send(event.mType, event.mEventName, eventProperties(event.mProperties), event.mIdKey, id);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties, null, null);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties, null, null);
    }

    public void user_add(JSONObject properties) {
        send("user_add", null, properties, null, null);
    }

    public void user_append(JSONObject properties) {
        send("user_append", null, properties, null, null);
    }

    public void user_unset(String... properties) {
        JSONObject unset = new JSONObject();
        try {
            for (String property : properties) {
                unset.put(property, 0);
            }
        } catch (JSONException e) {
        }
        send("user_unset", null, unset, null, null);
    }

    public void user_delete() {
        send("user_del", null, new JSONObject(), null, null);
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypeList, AutoTrackEventListener listener) {
        mAutoTrackListener = listener;
        System.out.println("[TA] enableAutoTrack " + eventTypeList);
        synchronized (this) {
            if (mAutoTrackEnabled) return;
            mAutoTrackEnabled = true;
        }
        if (eventTypeList.contains(AutoTrackEventType.APP_INSTALL) && !mPrefs.getBoolean("installed", false)) {
            mPrefs.edit().putBoolean("installed", true).apply();
            autoTrack(AutoTrackEventType.APP_INSTALL, "ta_app_install", new JSONObject());
        }
        if (eventTypeList.contains(AutoTrackEventType.APP_END) && mConfig.mContext instanceof Application) {
            ((Application) mConfig.mContext).registerActivityLifecycleCallbacks(new AppEndTracker());
        }
        if (eventTypeList.contains(AutoTrackEventType.APP_CRASH)) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    StringWriter reason = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(reason));
                    autoTrack(AutoTrackEventType.APP_CRASH, "ta_app_crash", put(new JSONObject(), "#app_crashed_reason", reason.toString()));
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    private void autoTrack(AutoTrackEventType type, String eventName, JSONObject properties) {
        if (mAutoTrackListener != null) {
            JSONObject added = mAutoTrackListener.eventCallback(type, copy(properties));
            merge(properties, added);
        }
        track(eventName, properties);
    }

    /** Counts started activities; the app ends (goes to the background) when none is left. */
    private class AppEndTracker implements Application.ActivityLifecycleCallbacks {
        private int mStarted;
        private long mStartTime = System.currentTimeMillis();

        @Override
        public void onActivityStarted(Activity activity) {
            if (mStarted++ == 0) {
                mStartTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--mStarted <= 0) {
                mStarted = 0;
                double duration = (System.currentTimeMillis() - mStartTime) / 1000.0;
                autoTrack(AutoTrackEventType.APP_END, "ta_app_end", put(new JSONObject(), "#duration", duration));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Preset properties, then super properties, then the event's own; a later one wins. */
    private synchronized JSONObject eventProperties(JSONObject properties) {
        JSONObject all = mPresetProperties.toEventPresetProperties();
        merge(all, mSuperProperties);
        merge(all, properties);
        return all;
    }

    private void send(String type, String eventName, JSONObject properties, String idKey, String id) {
        JSONObject data = new JSONObject();
        put(data, "#type", type);
        put(data, "#event_name", eventName);
        put(data, "#time", System.currentTimeMillis());
        put(data, "#distinct_id", getDistinctId());
        put(data, "#account_id", mPrefs.getString("account_id", null));
        if (idKey != null) {
            put(data, idKey, id);
        }
        put(data, "properties", properties != null ? properties : new JSONObject());
        records.add(data);
        System.out.println("[TA] " + type + (eventName != null ? " " + eventName : "") + " " + data.opt("properties"));
    }

    private synchronized String id(String key) {
        String id = mPrefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPrefs.edit().putString(key, id).apply();
        }
        return id;
    }

    private JSONObject read(String key) {
        try {
            return new JSONObject(mPrefs.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void saveSuperProperties() {
        mPrefs.edit().putString("super_properties", mSuperProperties.toString()).apply();
    }

    private static JSONObject copy(JSONObject object) {
        return merge(new JSONObject(), object);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        if (from != null) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(into, key, from.opt(key));
            }
        }
        return into;
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
        }
        return object;
    }
}
