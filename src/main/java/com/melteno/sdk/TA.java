/*
 * Wraps the ThinkingData analytics SDK behind static methods. isOn decides, once per process,
 * whether analytics runs: a stored user choice wins, then a one-time random sample, then remote or
 * country config. init builds the single shared SDK instance from manifest meta-data. Foreground
 * time is measured with activity lifecycle callbacks, kept in UserPrefs in milliseconds and
 * mirrored to the SDK as super properties in seconds. Each event call folds elapsed foreground
 * time in, sends the event, then zeroes the time since the last event. The string-taking methods
 * parse JSON and forward to the underscore methods, which hand the work to AppContext.run and do
 * nothing until init has created the instance.
 */
package com.melteno.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDOverWritableEvent;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.TDUpdatableEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.AdjustAttribution;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoSta;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.Util;
import com.melteno.googlead.common.model.DGAdInfo;
import com.unity.melteno.UnityActivityLifecycleCallbacks;
import com.unity.melteno.UnityAdjust;
import com.unity.melteno.UnitySta;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TA {

    /**
     * Manifest meta-data keys read through Util.getMetaData; init needs both the app id and the
     * server URL, and the bundle id is optional.
     */
    public final static String THINKING_DATA_APP_ID = "com.melteno.thinkingdata.appid";
    public final static String THINKING_DATA_SERVER_URL = "com.melteno.thinkingdata.url";
    public final static String THINKING_BUNDLE_ID = "com.melteno.thinkingdata.bundleid";
    /**
     * UserPrefs keys that also serve as the super-property names under which the stored
     * millisecond totals are sent, divided down to whole seconds.
     */
    private static final String kSessionTime = "current_session_time";
    private static final String kLastEventSessionTime = "last_event_session_time";

    /**
     * Set once enableAutoTrack has registered with the SDK, so repeated calls from init and
     * userEnable do not register the listener twice.
     */
    private static boolean sIsAutoTracked;

    /**
     * Cached decision from isOn; null means not yet decided in this process, and userEnable
     * overwrites it directly.
     */
    private static Boolean sIsOn;
    /**
     * The shared SDK instance; it stays null when analytics is off or unconfigured, and every
     * forwarding method checks it before use.
     */
    private static ThinkingAnalyticsSDK sInstance;

    /**
     * TA_RAND marks that the sampling draw has already happened on this install, so a user is
     * sampled at most once.
     */
    private static final String kTA_RAND  = "TA_RAND";
    private static final String kTA_USER_ENABLED  = "TA_USER_ENABLED";
    /**
     * Synchronized so concurrent first calls cannot run the sampling draw twice or race on the
     * cache.
     */
    public static synchronized boolean isOn() {
        if (sIsOn == null) {
            // An explicit stored choice, from userEnable or from losing the sampling draw,
            // overrides all config.
            if (UserPrefs.contains(kTA_USER_ENABLED)) {
                sIsOn = isUserEnabled();
                return sIsOn;
            }
            // sample users once by the configured TA rate
            if (!UserPrefs.contains(kTA_RAND)) {
                UserPrefs.setBoolForKey(kTA_RAND, true);
                float rate = AppConfig.getTARate(AppContext.getContext());
                // With a rate of 30, nextInt(100) yields 0 to 99 and only 0 to 29 pass, so about
                // 30 percent of installs stay eligible. A rate of 100 skips the draw entirely.
                if (rate != 100) {
                    boolean on = new Random().nextInt(100) < rate;
                    if (!on) {
                        sIsOn = false;
                        // Losing the draw is persisted as a user choice, so on later launches the
                        // first branch returns false without drawing again.
                        UserPrefs.setBoolForKey(kTA_USER_ENABLED, false);
                        return sIsOn;
                    }
                }
            }
            // Winners of the draw store nothing, so on every launch they fall through to this
            // config check.
            if (MeltenoGameShow.isInited()) {
                sIsOn = MeltenoSta.isTAOn();
            } else {
                String countryCode = UnitySta.getCountryCode();
                // With no country code yet, this returns true without caching, so a later call
                // re-evaluates once the country is known.
                if (TextUtils.isEmpty(countryCode)) return true;
                sIsOn = AppConfig.isTAOn(AppContext.getContext(), countryCode);
            }

        }
        return sIsOn;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Returns an empty string rather than null when the SDK is not initialized or has no id, so
     * callers can pass the result on directly.
     */
    public static String getDeviceId() {
        if (sInstance != null) {
            String  deviceId = sInstance.getDeviceId();
            if (deviceId != null) {
                return deviceId;
            }
        }
        return "";
    }

    public static String getDistinctId() {
        if(sInstance != null) {
            String  distinctId = sInstance.getDistinctId();
            if(distinctId != null){
                return distinctId;
            }
        }
        return "";
    }

    /**
     * Returns null, not an empty object, before init.
     */
    public static JSONObject getSuperProperties() {
        if (sInstance != null) {
            return sInstance.getSuperProperties();
        }
        return null;
    }

    public static void clearSuperProperties() {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.clearSuperProperties();
                }
            }
        });
    }

    public static void unsetSuperProperty(final String propKey) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && !TextUtils.isEmpty(propKey)) {
                    sInstance.unsetSuperProperty(propKey);
                }
            }
        });
    }

    public static TDPresetProperties getPresetProperties() {
        if (sInstance != null) {
            return sInstance.getPresetProperties();
        }
        return null;
    }

    /**
     * Timestamp of the last resume or of the last accepted update; zero means no activity has
     * resumed yet, which makes updateSessionTime a no-op.
     */
    private static long sLastTimeNanos;

    public static long getSessionTime() {
        return UserPrefs.getLongForKey(kSessionTime, 0);
    }

    public static long getLastEventSessionTime() {
        return UserPrefs.getLongForKey(kLastEventSessionTime, 0);
    }

    /**
     * Stores the running total in milliseconds and pushes it to the SDK in whole seconds. For
     * example, 61500 ms is sent as 61. Before init, only the UserPrefs value changes.
     */
    public static void setSessionTime(long time) {
        UserPrefs.setLongForKey(kSessionTime, time);
        if (sInstance != null) {
            JSONObject superProperties = new JSONObject();
            try {
                // account current_session_time
                superProperties.put(kSessionTime, time / 1000);
                sInstance.setSuperProperties(superProperties);
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Same pattern as setSessionTime. The track methods call this with 0 after each event, so the
     * value counts foreground time since the previous event.
     */
    public static void setLastEventSessionTime(long time) {
        UserPrefs.setLongForKey(kLastEventSessionTime, time);
        if (sInstance != null) {
            JSONObject superProperties = new JSONObject();
            try {
                // account last_event_session_time
                superProperties.put(kLastEventSessionTime, time / 1000);
                sInstance.setSuperProperties(superProperties);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Adds foreground time elapsed since sLastTimeNanos to both totals. System.nanoTime is used
     * because it is monotonic, so wall-clock changes cannot produce negative gaps.
     */
    public static void updateSessionTime() {
        if (sLastTimeNanos == 0L) {
            return;
        }
        long nowNanos = System.nanoTime();
        long diffNanos = nowNanos - sLastTimeNanos;
        long time = TimeUnit.MILLISECONDS.convert(diffNanos, TimeUnit.NANOSECONDS);

        // Gaps under one second are skipped without moving sLastTimeNanos, so they are not lost.
        // If an event arrives 600 ms after resume, nothing is added. A pause at 1500 ms then adds
        // the full 1500 ms.
        if (time < 1000) {
            return;
        }
        setSessionTime(getSessionTime() + time);
        setLastEventSessionTime(getLastEventSessionTime() + time);
        // Moving the mark forward only after adding keeps each nanosecond counted once across
        // pause and event updates.
        sLastTimeNanos = nowNanos;
    }

    /**
     * Returns at once if an instance already exists, which also makes the later call from
     * userEnable harmless.
     */
    public static void init(Context context) {
        if (isInitialized()) return;

        // Only an Application context can register lifecycle callbacks; with any other context,
        // session time is never accumulated.
        if (context instanceof Application) {
            // session time
            ((Application)context).registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {

                @Override
                public void onActivityPaused(Activity activity) {
                    // Banks the foreground time of the activity being left.
                    updateSessionTime();

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Restarts the foreground clock; without this mark, updateSessionTime would
                    // keep returning early.
                    sLastTimeNanos = System.nanoTime();
                }

            });

        }

        // The callbacks are registered before this check, so session time is still kept in
        // UserPrefs when analytics is off.
        if (!isOn()) {
            return;
        }

        String appId = Util.getMetaData(THINKING_DATA_APP_ID);
        String url  = Util.getMetaData(THINKING_DATA_SERVER_URL);
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(url)) {
            init(context, appId, url);
        } else {
            // A missing app id or URL fails loudly in debug builds and is silently ignored
            // otherwise, leaving sInstance null.
            if (AppContext.getInstance().getAppConfig().isDebug()) {
                throw new RuntimeException("TA is not configured!");
            }
        }
    }

    private static void init(Context context, String appId, String url) {
        TDConfig config = TDConfig.getInstance(context, appId, url);
        if (AppContext.getInstance().getAppConfig().isDebug()) {
            // Debug mode with track logging applies only in debug builds.
            config.setMode(TDConfig.ModeEnum.DEBUG);
            ThinkingAnalyticsSDK.enableTrackLog(true);
        }
        sInstance = ThinkingAnalyticsSDK.sharedInstance(config);
        String countryCode = UnitySta.getCountryCode();

        // Clears ad ids left as super properties by trackAdImpression or trackAdRevenue, so events
        // from a new run do not carry an earlier ad.
        sInstance.unsetSuperProperty("last_ad_id");
        sInstance.unsetSuperProperty("playing_ad_id");

        JSONObject properties = new JSONObject();
        try {
            // A failure to read the package version only leaves version_code out; the remaining
            // properties are still set.
            properties.put("version_code",
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {

        }

        try {
            properties.put("daily_open_times", UnitySta.getAppOpenTimesDaily());
            // Seeds the SDK with the persisted totals in seconds, so events sent before the first
            // update already carry them.
            properties.put(kSessionTime, getSessionTime() / 1000);
            properties.put(kLastEventSessionTime, getLastEventSessionTime() / 1000);
            if (!TextUtils.isEmpty(countryCode)) {
                properties.put("country_code", countryCode);
            }
        } catch (JSONException e) {
        }

        String bundle_id = Util.getMetaData(THINKING_BUNDLE_ID);
        if (!TextUtils.isEmpty(bundle_id)) {
            try {
                // The leading # marks this as an SDK preset property that the configured bundle id
                // overrides.
                properties.put("#bundle_id", bundle_id);
            } catch (JSONException e) {
            }
        }

        sInstance.setSuperProperties(properties);
        // Aligns event timestamps with an NTP server so device clock errors do not skew event
        // times.
        ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");
        // Auto-tracking starts here only when the country is already known; otherwise
        // enableAutoTrack must be called later.
        if (!TextUtils.isEmpty(countryCode)) {
            enableAutoTrack();
        }
    }

    public static void enableAutoTrack() {
        // Requires both a live instance and isOn, so calling this before init does nothing and
        // does not set the flag.
        if (sIsAutoTracked) return;
        if (!isInitialized() || !isOn()) return;
        sIsAutoTracked = true;
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        // The listener stamps install, end and crash events with up-to-date session totals, then
        // zeroes the time since the last event, mirroring the manual track methods.
        sInstance.enableAutoTrack(eventTypeList, new ThinkingAnalyticsSDK.AutoTrackEventListener() {
            @Override
            public JSONObject eventCallback(ThinkingAnalyticsSDK.AutoTrackEventType eventType, JSONObject properties) {
                try {
                    updateSessionTime();
                    properties.put(kSessionTime, getSessionTime() / 1000);
                    properties.put(kLastEventSessionTime, getLastEventSessionTime() / 1000);

                    setLastEventSessionTime(0);
                    return properties;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }
        });
    }

    public static void disableAutoTrack() {
    }

    public static boolean isUserEnabled() {
        return UserPrefs.getBoolForKey(kTA_USER_ENABLED, true);
    }

    /**
     * The choice is persisted, so it outlives the process and overrides sampling and config in
     * isOn. Turning it on initializes and starts auto-tracking when possible.
     */
    public static void userEnable(boolean enable) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                sIsOn = enable;
                UserPrefs.setBoolForKey(kTA_USER_ENABLED, enable);
                if(sIsOn) {
                    init(AppContext.getContext());
                    enableAutoTrack();
                } else {
                    disableAutoTrack();
                }
            }
        });

    }

    public static void logout() {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                // The Adjust session parameter is removed even when the SDK is not initialized,
                // keeping it in step with login.
                UnityAdjust.removeSessionCallbackParameter("ta_account_id");
                if(sInstance != null) {
                    sInstance.logout();
                }
            }
        });
    }

    public static void userDelete() {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.user_delete();
                }
            }
        });
    }

    public static void login(final String accountId) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                // The Adjust parameter is added before the instance and empty-id checks, so it is
                // set even when the SDK login is skipped.
                UnityAdjust.addSessionCallbackParameter("ta_account_id", accountId);
                if (sInstance != null && !TextUtils.isEmpty(accountId)) {
                    sInstance.login(accountId);
                }
            }
        });

    }

    /**
     * Folding in elapsed time before sending makes the event carry current totals. Zeroing
     * afterwards starts the next interval. A null properties object sends the bare event.
     */
    public static void _track(final String eventName, final JSONObject properties) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    if (properties != null) {
                        sInstance.track(eventName, properties);
                    } else {
                        sInstance.track(eventName);
                    }
                    setLastEventSessionTime(0);
                }
            }
        });
    }

    /**
     * Same time bookkeeping as _track, wrapped as a TDFirstEvent.
     */
    public static void _trackFirstEvent(final String eventName, final JSONObject properties){
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    sInstance.track(new TDFirstEvent(eventName, properties));
                    setLastEventSessionTime(0);
                }
            }
        });

    }

    /**
     * As _track, but the event carries eventID so a later event with the same id can update it.
     */
    public static void _trackUpdatableEvent(final String eventName, final JSONObject properties, final String eventID) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    sInstance.track(new TDUpdatableEvent(eventName, properties, eventID));
                    setLastEventSessionTime(0);
                }
            }
        });
    }

    /**
     * As _trackUpdatableEvent, but using TDOverWritableEvent for the same id.
     */
    public static void _trackOverWritableEvent(final String eventName, final JSONObject properties, final String eventID) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    sInstance.track(new TDOverWritableEvent(eventName, properties, eventID));
                    setLastEventSessionTime(0);
                }
            }
        });
    }

    /**
     * Unlike the track methods, this and the user_* forwarders below touch no session time. They
     * also ignore null input.
     */
    public static void _setSuperProperties(final JSONObject properties) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null) {
                    sInstance.setSuperProperties(properties);
                }
            }
        });
    }

    public static void _userSet(final JSONObject properties) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if(sInstance != null && properties != null) {
                    sInstance.user_set(properties);
                }
            }
        });
    }


    public static void _userSetOnce(final JSONObject properties) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if(sInstance != null && properties != null) {
                    sInstance.user_setOnce(properties);
                }
            }
        });
    }

    public static void _userAdd(final JSONObject properties) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if(sInstance != null && properties != null) {
                    sInstance.user_add(properties);
                }
            }
        });
    }

    public static void _userUnset(final String[] properties) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if(sInstance != null && properties != null) {
                    sInstance.user_unset(properties);
                }
            }
        });
    }

    public static void _userAppend(final JSONObject properties) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if(sInstance != null && properties != null) {
                    sInstance.user_append(properties);
                }
            }
        });
    }

    /**
     * A null string, or one of at most two characters such as "{}" or "", sends the event without
     * properties. Malformed JSON drops the event with no error.
     */
    public static void track(String eventName, String propertiesJson) {

        if (!isOn()) {
            return;
        }

        if (propertiesJson == null || propertiesJson.length() <= 2) {
            _track(eventName, null);
            return;
        }
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            _track(eventName, properties);
        } catch (JSONException e) {

        }
    }

    public static void trackFirstEvent(String eventName, String propertiesJson) {

        if (!isOn()) {
            return;
        }

        if (propertiesJson == null || propertiesJson.length() <= 2) {
            _trackFirstEvent(eventName, null);
            return;
        }
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            _trackFirstEvent(eventName, properties);
        } catch (JSONException e) {

        }
    }


    public static void trackUpdatableEvent(String eventName, String propertiesJson, String eventID) {

        if (!isOn()) {
            return;
        }

        if (propertiesJson == null || propertiesJson.length() <= 2) {
            _trackUpdatableEvent(eventName, null, eventID);
            return;
        }
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            _trackUpdatableEvent(eventName, properties, eventID);
        } catch (JSONException e) {

        }
    }


    public static void trackOverWritableEvent(String eventName, String propertiesJson, String eventID) {

        if (!isOn()) {
            return;
        }

        if (propertiesJson == null || propertiesJson.length() <= 2) {
            _trackOverWritableEvent(eventName, null, eventID);
            return;
        }
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            _trackOverWritableEvent(eventName, properties, eventID);
        } catch (JSONException e) {

        }
    }


    /**
     * Does not check isOn; before init, the forwarder drops the properties because sInstance is
     * null.
     */
    public static void setSuperProperties(String propertiesJson) {
        if (propertiesJson == null || propertiesJson.length() <= 2) {
            return;
        }
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            _setSuperProperties(properties);
        } catch (JSONException e) {

        }
    }

    public static void userSet(String propertiesJson) {
        if (!isOn()) {
            return;
        }

        if (propertiesJson == null || propertiesJson.length() <= 2) {
            return;
        }
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            _userSet(properties);
        } catch (JSONException e) {

        }
    }

    public static void userSetOnce(String propertiesJson) {
        if (!isOn()) {
            return;
        }

        if (propertiesJson == null || propertiesJson.length() <= 2) {
            return;
        }
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            _userSetOnce(properties);
        } catch (JSONException e) {

        }
    }

    public static void userAdd(String propertiesJson) {
        if (!isOn()) {
            return;
        }
        if (propertiesJson == null || propertiesJson.length() <= 2) {
            return;
        }
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            _userAdd(properties);
        } catch (JSONException e) {

        }
    }

    public static void userAppend(String propertiesJson) {
        if (!isOn()) {
            return;
        }
        if (propertiesJson == null || propertiesJson.length() <= 2) {
            return;
        }
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            _userAppend(properties);
        } catch (JSONException e) {

        }
    }

    /**
     * Expects a JSON array of property names: ["coins","level"] becomes {"coins","level"}. "[]" is
     * rejected by the length check, and an array that yields no names sends nothing.
     */
    public static void userUnset(String propertiesJson) {
        if (!isOn()) {
            return;
        }
        if (propertiesJson == null || propertiesJson.length() <= 2) {
            return;
        }
        try {
            JSONArray array = new JSONArray(propertiesJson);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String prop = array.getString(i);
                list.add(prop);
            }
            if (!list.isEmpty()) {
                _userUnset(list.toArray(new String[list.size()]));
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Sends attribution once per distinct network. The network is remembered only when non-empty,
     * so a repeat of the stored network returns early.
     */
    public static void trackAttribution(AdjustAttribution attribution) {
        if (!isInitialized()) return;
        if (!isOn()) return;

        String lastNetwork = UserPrefs.getStringForKey("attr_network", "");
        // With no stored network, any attribution proceeds. For example, a first "Organic" is
        // sent, and a second "Organic" stops here.
        if (!TextUtils.isEmpty(lastNetwork)) {
            if (lastNetwork.equals(attribution.network)) {
                return;
            }
        }

        if (!TextUtils.isEmpty(attribution.network)) {
            UserPrefs.setStringForKey("attr_network", attribution.network);
        }
        // Only non-empty fields are added, so absent attribution data never overwrites existing
        // user properties with blanks.
        JSONObject props = new JSONObject();
        try {
            if (!TextUtils.isEmpty(attribution.adid)) {
                props.put("adjust_id", attribution.adid);
            }

            if (!TextUtils.isEmpty(attribution.network)) {
                props.put("ad_network", attribution.network);
            }


            if (!TextUtils.isEmpty(attribution.adgroup)) {
                props.put("ad_group", attribution.adgroup);
            }
            if (!TextUtils.isEmpty(attribution.creative)) {
                props.put("creative", attribution.creative);
            }
        } catch (JSONException e) {}

        _userSet(props);
    }

    /**
     * Builds the common ad properties shared by show, revenue and click events. ad_position is
     * included only when the ad has a token, mapped through UnitySta.getTokenId.
     */
    public static JSONObject toAdJson(DGAdInfo adInfo) {
        JSONObject props = new JSONObject();
        try {
            props.put("ad_id", adInfo.getTransactionId());
            props.put("ad_type", adInfo.getAdType());
            props.put("ad_platform", adInfo.getPlatform());
            props.put("ad_unit_id", adInfo.getNetworkUnitId());
            if (!TextUtils.isEmpty(adInfo.getToken())) {
                props.put("ad_position", UnitySta.getTokenId(adInfo.getToken()));
            }
        } catch (JSONException ignored) {
        }
        return props;
    }


    /**
     * Stores the transaction id as last_ad_id and playing_ad_id super properties, so events after
     * the impression carry it, then sends ad_show.
     */
    public static void trackAdImpression(DGAdInfo adInfo) {
        if (!isInitialized()) return;
        if (!isOn()) return;

        JSONObject props = new JSONObject();
        try {
            props.put("last_ad_id", adInfo.getTransactionId());
            props.put("playing_ad_id", adInfo.getTransactionId());

        } catch (JSONException ignored) {
        }
        // Called on the instance directly rather than through AppContext.run, so it relies on the
        // isInitialized check above.
        sInstance.setSuperProperties(props);



        props = toAdJson(adInfo);

        _track("ad_show", props);
    }

    /**
     * Same super-property update as trackAdImpression, then the same event name with ad_revenue
     * added to the ad properties.
     */
    public static void trackAdRevenue(DGAdInfo adInfo) {
        if (!isInitialized()) return;
        if (!isOn()) return;

        JSONObject props = new JSONObject();
        try {
            props.put("last_ad_id", adInfo.getTransactionId());
            props.put("playing_ad_id", adInfo.getTransactionId());

        } catch (JSONException ignored) {
        }
        sInstance.setSuperProperties(props);


        props = toAdJson(adInfo);

        try {
            props.put("ad_revenue", adInfo.getRevenue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        _track("ad_show", props);
    }

    /**
     * Needs no instance check of its own, because _track does nothing while sInstance is null.
     */
    public static void trackAdDidClick(DGAdInfo adInfo) {
        if (!isOn()) return;
        JSONObject props = toAdJson(adInfo);
        _track("ad_click", props);
    }

    /**
     * Keeps four decimals, rounding toward zero. For example, 1.23456 becomes 1.2345 and -1.23456
     * becomes -1.2345. valueOf works from the double's decimal form, so 0.1 becomes 0.1000.
     */
    public static BigDecimal toBigDecimal(double value){
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.DOWN);
    }

    /**
     * Rewrites, in place, every numeric value under a key ending in "time" or "date" as a Date,
     * reading the number as seconds. It returns the same object.
     */
    public static JSONObject processDataType(JSONObject data) {
        Iterator<String> iterator = data.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = data.get(key);
                if (key.endsWith("time") || key.endsWith("date")) {
                    // Existing Date and String values are kept as they are, and non-numeric values
                    // such as booleans are skipped by the continue below.
                    if (!(value instanceof Date) && !(value instanceof String)) {
                        long time = 0;
                        if (value instanceof Double) {
                            // A Double is truncated toward zero before scaling: 12.9 becomes 12,
                            // which becomes a Date 12000 ms after the epoch.
                            time = (long)data.getDouble(key);
                        } else if (value instanceof Long) {
                            time = data.getLong(key);
                        } else if (value instanceof Integer) {
                            time = data.getInt(key);
                        } else {
                            continue;
                        }

                        // Multiplying by 1000 converts seconds to the milliseconds the Date
                        // constructor expects. For example, 90 becomes Date(90000).
                        data.put(key, new Date(time * 1000));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops processing the remaining keys, but keys already converted stay
            // converted.
            e.printStackTrace();
        }
        return data;
    }
}
