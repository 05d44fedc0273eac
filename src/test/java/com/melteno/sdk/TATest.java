/*
 * Exercises TA's on/off decision, its session timing and its JSON-string property handling under
 * Robolectric. setUp builds the app context, starts MeltenoGameShow and clears TA's static fields
 * by reflection, so each test starts with no instance, no auto-tracking and no last timestamp.
 * launch writes an app config JSON to a temp file, points the stub.appconfig property at it and
 * recaches it. It then clears sIsOn, so TA decides again while UserPrefs keeps any stored choice.
 * startTA adds an app id and server URL to the package meta-data before TA.init, and returns the
 * shared ThinkingAnalyticsSDK with its records emptied so tests can read what TA tracked.
 */
package com.melteno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.degoo.diguogameshow.MeltenoGameShow;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TATest {

    /**
     * With ta_rate 100 and ta_on true, a user with no stored choice ends up with TA on, as
     * sampledUsersFollowTheRemoteSwitchEachLaunch shows; most tests launch with it.
     */
    private static final String TA_ON = "{\"ta_rate\":100,\"ta_on\":true}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, null, null));
        // The remote TA switch is read from the cross-promo SDK once it has started.
        MeltenoGameShow.start();
        // TA keeps these in static fields, which outlive a single test in the same class loader.
        // Clearing them keeps one test's instance, auto-tracking flag and timestamp from leaking
        // into the next.
        setStatic("sInstance", null);
        setStatic("sIsAutoTracked", false);
        setStatic("sLastTimeNanos", 0L);
    }

    @After
    public void tearDown() {
        // Removing the property and recaching makes later tests read the default app config rather
        // than this test's temp file.
        System.clearProperty("stub.appconfig");
        reloadAppConfig();
    }

    /**
     * Writes a private static field of TA; the name must match the declared field exactly, or
     * getDeclaredField throws NoSuchFieldException.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = TA.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void reloadAppConfig() {
        MeltenoGameShow.cacheAppConfig();
        // idle() runs whatever the recache queued on Robolectric's paused main looper, so the new
        // config is in place before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new launch of the app (TA's cached decision gone, stored prefs kept) under the given app config. */
    private void launch(String appConfigJson) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), appConfigJson.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.appconfig", file.getPath());
        reloadAppConfig();
        // Clearing sIsOn drops TA's cached decision, so the next isOn() works it out again from
        // the new config and the stored prefs.
        setStatic("sIsOn", null);
    }

    /** Launches with TA on and configured, and returns the SDK instance TA tracks into, its records cleared. */
    private ThinkingAnalyticsSDK startTA() throws Exception {
        launch(TA_ON);
        // Robolectric's mutable package info lets the test add the meta-data TA.init reads.
        // metaData is null when the manifest declares none, hence the new Bundle.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(TA.THINKING_DATA_APP_ID, "test-app");
        info.metaData.putString(TA.THINKING_DATA_SERVER_URL, "http://localhost/ta");
        TA.init(app);
        assertTrue(TA.isInitialized());
        // The test relies on sharedInstance with the same app id and URL returning the instance TA
        // tracks into. Its records list collects tracked events and is cleared so that events from
        // init don't shift the indices tests read.
        ThinkingAnalyticsSDK sdk = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(app, "test-app", "http://localhost/ta"));
        sdk.records.clear();
        return sdk;
    }

    @Test
    public void storedChoiceWins() throws Exception {
        // A stored TA_USER_ENABLED overrides the remote config both ways: true keeps TA on under
        // rate 0 with the switch off, and false keeps it off under TA_ON.
        UserPrefs.setBoolForKey("TA_USER_ENABLED", true);
        launch("{\"ta_rate\":0,\"ta_on\":false}");
        assertTrue(TA.isOn());

        UserPrefs.setBoolForKey("TA_USER_ENABLED", false);
        launch(TA_ON);
        assertFalse(TA.isOn());
    }

    @Test
    public void failedRollIsStoredAndKeepsTAOff() throws Exception {
        // Rate 0 fails the sampling roll, and the failure is stored as TA_USER_ENABLED false. It
        // is read with default true, so the assertion only passes if it was written, and that is
        // why the later TA_ON launch stays off.
        launch("{\"ta_rate\":0,\"ta_on\":true}");
        assertFalse(TA.isOn());
        assertFalse(UserPrefs.getBoolForKey("TA_USER_ENABLED", true));

        launch(TA_ON);
        assertFalse(TA.isOn());
    }

    @Test
    public void sampledUsersFollowTheRemoteSwitchEachLaunch() throws Exception {
        // Here the roll passes but the switch is off: TA is off and nothing is stored, so the next
        // launch follows the switch again.
        launch("{\"ta_rate\":100,\"ta_on\":false}");
        assertFalse(TA.isOn());
        assertFalse(UserPrefs.contains("TA_USER_ENABLED"));

        launch(TA_ON);
        assertTrue(TA.isOn());
    }

    @Test
    public void sessionTimeCountsForegroundSecondsAndRestartsPerEvent() throws Exception {
        ThinkingAnalyticsSDK sdk = startTA();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // 2.5 s in the foreground since the resume.
        Field lastTime = TA.class.getDeclaredField("sLastTimeNanos");
        lastTime.setAccessible(true);
        // Moving the last timestamp back 2.5 s makes pause() count 2.5 s without waiting. The
        // range 2500 to 3499 ms leaves room for the real time the test itself takes.
        lastTime.setLong(null, lastTime.getLong(null) - 2_500_000_000L);
        activity.pause();
        long session = TA.getSessionTime();
        assertTrue(session >= 2500 && session < 3500);
        assertEquals(session, TA.getLastEventSessionTime());
        // current_session_time holds whole seconds, so 2500 ms gives 2.
        assertEquals(session / 1000, TA.getSuperProperties().getLong("current_session_time"));

        // Less than a second adds nothing yet.
        activity.resume().pause();
        // The resume followed at once by pause lasts well under a second and adds nothing, so the
        // total is unchanged.
        assertEquals(session, TA.getSessionTime());

        // An event carries the time since the previous event, then that counter restarts.
        TA.track("level_up", null);
        JSONObject properties = sdk.records.get(0).getJSONObject("properties");
        // last_event_session_time is also in seconds, 2 for 2500 ms. After the event, the
        // per-event counter is back to 0 while the total session time is kept.
        assertEquals(session / 1000, properties.getLong("last_event_session_time"));
        assertEquals(0, TA.getLastEventSessionTime());
        assertEquals(session, TA.getSessionTime());
    }

    @Test
    public void jsonStringPropertiesAreParsedAndMalformedOnesDropped() throws Exception {
        ThinkingAnalyticsSDK sdk = startTA();
        // Properties arrive as JSON strings. Valid ones are parsed and attached, and malformed
        // ones are dropped without throwing: the broken event, the '[coins' unset and the 'not
        // json' super properties leave no trace.
        TA.track("level_up", "{\"level\":3}");
        TA.track("plain", "{}");
        TA.track("broken", "{\"level\":");
        TA.userUnset("[\"coins\",\"gems\"]");
        TA.userUnset("[coins");
        TA.setSuperProperties("{\"vip\":true}");
        TA.setSuperProperties("not json");

        // Three records: level_up, plain and user_unset. The broken event and the malformed unset
        // are absent, and setSuperProperties adds no record of its own.
        assertEquals(3, sdk.records.size());
        assertEquals(3, sdk.records.get(0).getJSONObject("properties").getInt("level"));
        assertEquals("plain", sdk.records.get(1).getString("#event_name"));
        // The empty object adds no properties, and nothing from the previous event's level carries
        // over.
        assertFalse(sdk.records.get(1).getJSONObject("properties").has("level"));
        JSONObject unset = sdk.records.get(2);
        assertEquals("user_unset", unset.getString("#type"));
        assertTrue(unset.getJSONObject("properties").has("coins") && unset.getJSONObject("properties").has("gems"));
        // The valid super property set earlier survives the later 'not json' call.
        assertTrue(TA.getSuperProperties().getBoolean("vip"));
    }
}
