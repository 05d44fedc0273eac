/*
 * Forwards app analytics, ad revenue, attribution and crash data to Firebase, and hands the push
 * token to Adjust and MeltenoGameShow. The analytics methods share one lazily created
 * FirebaseAnalytics instance, held by the single UnityFirebase object. Most public static methods
 * wrap their work in a Runnable passed to AppContext.run, so each Bundle is built and logged when
 * that runnable executes. initFirebase initializes FirebaseApp before it asks FirebaseMessaging
 * for a token. Ad revenue flows through two accumulators kept in UserPrefs: one feeds the
 * impression events and one feeds fixed-size split events.
 */
package com.dralerix.melteno.template;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdMedian;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity.melteno.UnitySta;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityFirebase {
    /**
     * Created on first use by getFirebaseAnalytics from AppContext.getContext(). The analytics
     * methods read it only through that getter.
     */
    private FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * The JVM initializes the nested holder class on its first access, so the single instance is
     * created on the first call.
     */
    public static final UnityFirebase getInstance() {
        return SingletonUnityFirebase.INSTANCE;
    }

    /**
     * Builds the FirebaseAnalytics instance on the first call and returns the cached one after
     * that. The null checks in callers test this result.
     */
    public FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
        }
        return mFirebaseAnalytics;
    }

    /**
     * Initializes FirebaseApp with the given context, then fetches the current registration token
     * asynchronously. On success the token goes to Adjust, with the same context, and to
     * MeltenoGameShow.pending under the key "token". A failed task drops the token, and nothing
     * here retries.
     */
    public void initFirebase(final Context context) {
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Adjust.setPushToken(token, context);
                        // UnsatisfiedLinkError, thrown when a native method's library is not
                        // loaded, is swallowed, so the Adjust registration above still stands.
                        try {
                            MeltenoGameShow.pending("token", token);
                        } catch (UnsatisfiedLinkError e) {
                        }
                    }
                });
    }

    /**
     * Fills in defaults and logs eventId. A null or empty bundle is replaced by a new one. A
     * "revenue" double from UnitySta.getAdRevenue is added unless the caller already set that key.
     * A non-empty bundle passed in is modified in place. The event is logged only when the
     * analytics getter returns non-null. With DDJni.isTestOn("") true, the name and bundle also go
     * to the warning log.
     */
    public static void logEvent(final String eventId, Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("revenue")) {
            bundle.putDouble("revenue", UnitySta.getAdRevenue());
        }
        // Copied into a final local so the anonymous Runnable can capture the bundle, which may
        // have been replaced above.
        final Bundle finalBundle = bundle;
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (getInstance().getFirebaseAnalytics() != null) {
                    if (DDJni.isTestOn("")) {
                        Log.w("FirebaseEvent", "firebase eventName: " + eventId + " bundle: " + finalBundle.toString());
                    }
                    getInstance().getFirebaseAnalytics().logEvent(eventId, finalBundle);
                }
            }
        });

    }

    /**
     * Logs eventId with only the standard CURRENCY and VALUE parameters; for example, 1.99 and
     * "USD" give value 1.99 and currency "USD". logEvent is bypassed, so no "revenue" default is
     * added.
     */
    public static void logRevenueEvent(final String eventId, final double revenue, final String currency) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                Bundle bd = new Bundle();
                bd.putString(FirebaseAnalytics.Param.CURRENCY, currency);
                bd.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
                if (getInstance().getFirebaseAnalytics() != null) {
                    getInstance().getFirebaseAnalytics().logEvent(eventId, bd);
                }
            }
        });
    }

    /**
     * Turns a flat JSON object into string parameters and logs it through logEvent, so the
     * "revenue" default still applies.
     */
    public static void analyticsLogEvent(final String eventId, final String paramsJson) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                // A length of 2 or less covers "{}" and shorter text, which are logged with no
                // parameters. JSONObject.getString turns numbers and booleans into text, so
                // {"level":3} becomes level="3". On a JSONException the event is still logged,
                // with whatever keys were copied before the error.
                if (paramsJson != null && paramsJson.length() > 2) {
                    try {
                        JSONObject jo = new JSONObject(paramsJson);
                        Iterator<String> iterator = jo.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            params.putString(key, jo.getString(key));
                        }
                    } catch (JSONException e) {
                    }
                }
                logEvent(eventId, params);
            }
        });
    }

    /**
     * Sets one Firebase user property by name. It is skipped when the analytics getter returns
     * null.
     */
    public static void setUserProperty(final String name, final String value) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (getInstance().getFirebaseAnalytics() != null) {
                    getInstance().getFirebaseAnalytics().setUserProperty(name, value);
                }
            }
        });
    }

    /**
     * The bundle object is read when the runnable runs, not when this method is called.
     */
    public static void setSuperProperties(final Bundle bundle) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (getInstance().getFirebaseAnalytics() != null) {
                    getInstance().getFirebaseAnalytics().setDefaultEventParameters(bundle); // 将自动加到后面记录的 event 参数里
                }
            }
        });
    }

    /**
     * Copies Adjust attribution into Firebase. A non-empty adid becomes the user id. Each
     * non-empty network, campaign, adgroup, creative, trackerName and clickLabel is set both as a
     * user property and as a parameter of "adjust_attr". That event is logged even when every
     * field is empty, with an empty bundle. A null attribution or a null analytics instance skips
     * all of it.
     */
    public static void setAttribution(final AdjustAttribution attr) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                FirebaseAnalytics fa = getInstance().getFirebaseAnalytics();
                if (fa != null && attr != null) {
                    Bundle bundle = new Bundle();

                    if (!TextUtils.isEmpty(attr.adid)) {
                        fa.setUserId(attr.adid);
                    }

                    if (!TextUtils.isEmpty(attr.network)) {
                        fa.setUserProperty("network", attr.network);
                        bundle.putString("network", attr.network);
                    }

                    if (!TextUtils.isEmpty(attr.campaign)) {
                        fa.setUserProperty("campaign", attr.campaign);
                        bundle.putString("campaign", attr.campaign);
                    }

                    if (!TextUtils.isEmpty(attr.adgroup)) {
                        fa.setUserProperty("adgroup", attr.adgroup);
                        bundle.putString("adgroup", attr.adgroup);
                    } else {
                        // With no adgroup and the "abtest" test switch on, the fixed value
                        // "test_abtest" is used for both the property and the parameter.
                        if (DDJni.isTestOn("abtest")) {
                            fa.setUserProperty("adgroup", "test_abtest");
                            bundle.putString("adgroup", "test_abtest");
                        }
                    }

                    if (!TextUtils.isEmpty(attr.creative)) {
                        fa.setUserProperty("creative", attr.creative);
                        bundle.putString("creative", attr.creative);
                    }

                    if (!TextUtils.isEmpty(attr.trackerName)) {
                        fa.setUserProperty("tracker_name", attr.trackerName);
                        bundle.putString("tracker_name", attr.trackerName);
                    }

                    if (!TextUtils.isEmpty(attr.clickLabel)) {
                        fa.setUserProperty("click_label", attr.clickLabel);
                        bundle.putString("click_label", attr.clickLabel);
                    }

                    fa.logEvent("adjust_attr", bundle);
                }
            }
        });
    }

    /**
     * Queues the accumulated impression event with no extra copy, then the fixed-size split event.
     * Each runs as its own runnable.
     */
    public static void logAdImpressionEvent(DGAdInfo adInfo) {
        logAdImpressionEvent(adInfo, null);
        logAdRevenuesSplitEvent(adInfo);
    }

    /**
     * Adds this ad's revenue to the float stored under "Total_Revenue" and logs only once the sum
     * reaches 0.01. ad_impression, "Total_Ads_Revenue_001" and, if copyEvent is non-empty,
     * copyEvent all get the same bundle, with the whole sum as VALUE. The stored sum is then reset
     * to 0. Example: stored 0.004 plus 0.003 gives 0.007, which is saved. A later 0.005 makes
     * 0.012, which is logged and cleared. If the sum reaches 0.01 but the analytics getter returns
     * null, nothing is logged or saved.
     */
    public static void logAdImpressionEvent(final DGAdInfo adInfo, final String copyEvent) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                float sumRevenue = UserPrefs.getFloatForKey("Total_Revenue", 0);
                sumRevenue += adInfo.getRevenue();
                if (sumRevenue >= 0.01) {
                    if (getInstance().getFirebaseAnalytics() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CURRENCY, adInfo.getCurrency());
                        bundle.putDouble(FirebaseAnalytics.Param.VALUE, sumRevenue);
                        bundle.putString("ad_platform", adInfo.getPlatform().toString());
                        bundle.putString("ad_format", adInfo.getAdType().getTypeName());
                        bundle.putString("ad_placementId", adInfo.getNetworkUnitId());
                        // ad_mediation is "max" only for DGAdMedian.Max; every other value reports
                        // "self".
                        bundle.putString("ad_mediation", adInfo.getAdMedian() == DGAdMedian.Max?"max":"self");
                        getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
                        getInstance().getFirebaseAnalytics().logEvent("Total_Ads_Revenue_001", bundle);
                        if (copyEvent != null && !copyEvent.isEmpty()) {
                            getInstance().getFirebaseAnalytics().logEvent(copyEvent, bundle);
                        }
                        UserPrefs.setFloatForKey("Total_Revenue", 0);
                    }
                } else {
                    UserPrefs.setFloatForKey("Total_Revenue", sumRevenue);
                }
            }
        });
    }

    /**
     * Multiplier applied to getEcpm() in logAdRevenuesSplitEvent to turn a per-thousand figure
     * into the amount for one impression.
     */
    private final static BigDecimal ecpmAccuracy = BigDecimal.valueOf(0.001);
    /**
     * Value of each split event. BigDecimal.valueOf goes through Double.toString, so the
     * arithmetic below works on the exact decimals 0.001 and 0.02.
     */
    private final static BigDecimal revenueSplitAccuracy = BigDecimal.valueOf(0.02);

    /**
     * Cuts revenue into events of exactly 0.02 under "Total_Ads_Revenue_001split002" and carries
     * small remainders in UserPrefs under the same key. divideAndRemainder splits the scaled eCPM
     * plus the stored carry into whole 0.02 parts, and each part is logged as its own event.
     * Example: getEcpm 50 gives 0.05, and with a carry of 0.004 the total is 0.054, so two 0.02
     * events are logged. The remainder 0.014 is at least 0.01, so it is logged too and the carry
     * is reset to 0. With getEcpm 5, the total 0.005 yields no events and 0.005 is stored.
     */
    public static void logAdRevenuesSplitEvent(final DGAdInfo adInfo) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (getInstance().getFirebaseAnalytics() == null) {
                    return;
                }
                BigDecimal ecpm = BigDecimal.valueOf(adInfo.getEcpm());
                ecpm = ecpm.multiply(ecpmAccuracy);
                ecpm = ecpm.add(BigDecimal.valueOf(UserPrefs.getDoubleForKey("Total_Ads_Revenue_001split002", 0)));
                BigDecimal[] quotientAndRemainder = ecpm.divideAndRemainder(revenueSplitAccuracy);
                int spitCount = quotientAndRemainder[0].intValue();
                double oncePrice = revenueSplitAccuracy.doubleValue();
                double remainderPrice = quotientAndRemainder[1].doubleValue();
                // 整除了一次最高金额
                if (spitCount > 0) {
                    for (int i = 0; i < spitCount; i++) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CURRENCY, adInfo.getCurrency());
                        bundle.putDouble(FirebaseAnalytics.Param.VALUE, oncePrice);
                        getInstance().getFirebaseAnalytics().logEvent("Total_Ads_Revenue_001split002", bundle);
                        if (DDJni.isTestOn("")) {
                            String debugMsg = String.format(Locale.US,"SumPrice:%s OncePrice:%f", ecpm.toPlainString(), oncePrice);
                            Log.d("FirebaseEvent", debugMsg);
                        }
                    }
                }
                // 剩余的金额 
                if (remainderPrice < 0.01) {
                    // A remainder under 0.01 is saved as the new carry instead of being logged. It
                    // replaces the previous carry, which is already included in ecpm.
                    UserPrefs.setDoubleForKey("Total_Ads_Revenue_001split002", remainderPrice);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, adInfo.getCurrency());
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, remainderPrice);
                    getInstance().getFirebaseAnalytics().logEvent("Total_Ads_Revenue_001split002", bundle);
                    if (DDJni.isTestOn("")) {
                        String debugMsg = String.format(Locale.US,"SumPrice:%s RemainderPrice:%s", ecpm.toPlainString(), remainderPrice);
                        Log.d("FirebaseEvent", debugMsg);
                    }
                    UserPrefs.setDoubleForKey("Total_Ads_Revenue_001split002", 0);
                }
            }
        });
    }

    /**
     * Logs "Once_Ads_Ecpm" with the unscaled getEcpm value and the ad's platform and format.
     * ad_level is the last character of the unit id read as an int, so an id ending in "3" gives
     * 3. A non-digit last character, or an empty id, throws inside the try, and the key is then
     * left out.
     */
    public static void logAdEcpmEvent(final DGAdInfo adInfo) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (getInstance().getFirebaseAnalytics() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, adInfo.getCurrency());
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, adInfo.getEcpm());
                    bundle.putString("ad_platform", adInfo.getPlatform().toString());
                    bundle.putString("ad_format", adInfo.getAdType().getTypeName());
                    try {
                        bundle.putInt("ad_level", Integer.parseInt(adInfo.getUnitId().substring(adInfo.getUnitId().length() - 1)));
                    } catch (Exception ignore) {
                    }
                    getInstance().getFirebaseAnalytics().logEvent("Once_Ads_Ecpm", bundle);
                }
            }
        });
    }

    /**
     * Holder whose static field is initialized when getInstance first touches the class.
     */
    private static class SingletonUnityFirebase {
        private static final UnityFirebase INSTANCE = new UnityFirebase();

    }

    /**
     * Returns the constant text of an empty JSON object.
     */
    public static String getDynamicLinks() {
        return "{}";
    }

    /**
     * Always returns null, so callers must handle a null object.
     */
    public static JSONObject getDynamicLinksJsonObject() {
        return null;
    }

    /**
     * Does nothing with its argument.
     */
    public static void removeDynamicLink(String logs) {
    }

    /**
     * Wraps text as the message of a new Throwable, whose stack trace starts in this method, and
     * records it as a non-fatal.
     */
    public static void recordException(final String text) {
        recordException(new Throwable(text));
    }

    public static void recordException(final Throwable throwable) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        });
    }

    /**
     * Attaches one string key to the Crashlytics reports sent after it is set.
     */
    public static void setCrashlyticsCustomKey(final String key, final String value) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            }
        });
    }

    /**
     * Puts every entry into one CustomKeysAndValues and applies them in a single call. The map is
     * iterated when the runnable runs, not when this method is called.
     */
    public static void setCrashlyticsCustomKeys(final Map<String, String> kvs) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                CustomKeysAndValues.Builder builder = new CustomKeysAndValues.Builder();
                for (Map.Entry<String, String> entry: kvs.entrySet()) {
                    builder.putString(entry.getKey(), entry.getValue());
                }
                FirebaseCrashlytics.getInstance().setCustomKeys(builder.build());
            }
        });
    }

    /**
     * Ignores every argument and returns an empty string.
     */
    public static String buildLink(String dynamicLinkDomain, String canonicalLink, String title, String description, boolean unguessable) {
        return "";
    }
}
