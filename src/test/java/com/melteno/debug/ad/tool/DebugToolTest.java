/*
 * Robolectric tests for the ad debug tool. Launching it in a debug build loads switches and unit
 * ids saved in the "debugSettingName" preferences into the process-wide debug settings JSON and
 * the flags held by DataTransferStation, then opens DebugAdActivity. Each setting screen reached
 * from that activity writes its check boxes and unit id both to the preferences and to the live
 * settings, which the ad config parsers and strategy managers read. Tests move between screens by
 * clicking a link, taking the intent Robolectric recorded and building the target activity from
 * it. Because the settings object and the flags are shared singletons, tearDown empties them after
 * every test.
 */
package com.melteno.debug.ad.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melteno.debug.ad.tool.settingActivity.AdmobInterSettingActivity;
import com.melteno.debug.ad.tool.settingActivity.AdmobRewardSettingActivity;
import com.melteno.debug.ad.tool.settingActivity.FacebookInterSettingActivity;
import com.melteno.debug.ad.tool.settingActivity.FacebookRewardSettingActivity;
import com.melteno.debug.ad.tool.settingActivity.MaxBannerSettingActivity;
import com.melteno.debug.ad.tool.settingActivity.MaxInterSettingActivity;
import com.melteno.debug.ad.tool.settingActivity.MaxRewardSettingActivity;
import com.melteno.googlead.common.model.BaseParseAdConfig;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.strategy_admob.parse.AdmobInterstitialParseAdConfig;
import com.melteno.strategy_admob.parse.AdmobRewardVideoParseAdConfig;
import com.melteno.strategy_facebook.parse.FacebookInterstitialParseAdConfig;
import com.melteno.strategy_facebook.parse.FacebookRewardVideoParseAdConfig;
import com.melteno.strategy_max.parse.MaxBannerParseAdConfig;
import com.melteno.strategy_max.parse.MaxInterstitialParseAdConfig;
import com.melteno.strategy_max.parse.MaxRewardVideoParseAdConfig;
import com.melteno.tactic.leopard.placementManager.InterstitialStrategyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import kotlin.Lazy;

@RunWith(RobolectricTestRunner.class)
public class DebugToolTest {
    /**
     * Check box ids in the order that a SCREENS row lists its switch keys, so the key at row index
     * i belongs to BOXES[i - 4]. A row can therefore list at most five keys; the Max banner row
     * lists none.
     */
    private static final int[] BOXES = {R.id.setting1, R.id.setting2, R.id.setting3, R.id.setting4, R.id.setting5};

    // link on the main screen, the screen, the config class that reads its unit id, the unit id key, then the keys
    // of its boxes in order
    private static final Object[][] SCREENS = {
            {R.id.maxBannerSetting, MaxBannerSettingActivity.class, MaxBannerParseAdConfig.class, "debug_max_banner_unit_id"},
            {R.id.maxInterSetting, MaxInterSettingActivity.class, MaxInterstitialParseAdConfig.class, "debug_max_inter_unit_id",
                    "isDebugRemoveMaxInter", "isDebugRemoveMaxInterRule1", "isDebugRemoveMaxInterRule2"},
            {R.id.maxRewardSetting, MaxRewardSettingActivity.class, MaxRewardVideoParseAdConfig.class, "debug_max_reward_unit_id",
                    "isDebugRemoveMaxReward", "isDebugRemoveMaxRewardRule1"},
            {R.id.admobInterSetting, AdmobInterSettingActivity.class, AdmobInterstitialParseAdConfig.class, "debug_admob_inter_unit_id",
                    "isDebugRemoveAdmobInter", "isDebugRemoveAdmobInterRule1", "isDebugRemoveAdmobInterRule2",
                    "isDebugRemoveAdmobInterRule3", "isDebugRemoveAdmobInterRule4"},
            {R.id.admobRewardSetting, AdmobRewardSettingActivity.class, AdmobRewardVideoParseAdConfig.class, "debug_admob_reward_unit_id",
                    "isDebugRemoveAdmobReward", "isDebugRemoveAdmobRewardRule1", "isDebugRemoveAdmobRewardRule2",
                    "isDebugRemoveAdmobRewardRule3", "isDebugRemoveAdmobRewardRule4"},
            {R.id.facebookInterSetting, FacebookInterSettingActivity.class, FacebookInterstitialParseAdConfig.class, "debug_facebook_inter_unit_id",
                    "isDebugRemoveFacebookInter", "isDebugRemoveFacebookInterRule1", "isDebugRemoveFacebookInterRule2",
                    "isDebugRemoveFacebookInterRule3", "isDebugRemoveFacebookInterRule4"},
            {R.id.facebookRewardSetting, FacebookRewardSettingActivity.class, FacebookRewardVideoParseAdConfig.class, "debug_facebook_reward_unit_id",
                    "isDebugRemoveFacebookReward", "isDebugRemoveFacebookRewardRule1", "isDebugRemoveFacebookRewardRule2",
                    "isDebugRemoveFacebookRewardRule3", "isDebugRemoveFacebookRewardRule4"},
    };

    /**
     * The preferences file the tool persists to. Reading it directly checks what a later launch
     * would reload, separately from the in-memory settings.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("debugSettingName", Context.MODE_PRIVATE);
    }

    /**
     * The live settings object that the strategies read. Removing a key from it changes what every
     * later reader sees in the same process.
     */
    private static JSONObject settings() {
        return DataTransferStation.INSTANCE.getDebugSettings();
    }

    @After
    public void tearDown() {
        // names() is a separate array, so keys are removed by name without changing the set being
        // walked. It is null when the object is already empty, which the loop condition guards.
        JSONArray names = settings().names();
        for (int i = 0; names != null && i < names.length(); i++) settings().remove(names.optString(i));
        // Launch and the screen clicks also set these flags, so they are reset as well. The
        // preferences file is left as it is, which is what the removal-switch test relies on when
        // it calls tearDown mid-test.
        DataTransferStation.INSTANCE.setTestAdEnabled(false);
        DataTransferStation.INSTANCE.setLoggingEnabled(false);
        DataTransferStation.INSTANCE.setUseTestUrl(false);
    }

    /**
     * Clicks the link in from, takes the intent that click recorded, and builds, creates, starts
     * and resumes the matching screen with it. getNextStartedActivity consumes the intent, so each
     * click is read once.
     */
    private static Activity open(Activity from, int link) {
        from.findViewById(link).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(screenClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        // Maps the intent's target class name to the screen class in SCREENS. A link that starts
        // anything else fails the test with an AssertionError instead of building a wrong
        // activity.
        for (Object[] screen : SCREENS) {
            if (((Class<?>) screen[1]).getName().equals(intent.getComponent().getClassName())) {
                return (Class<? extends Activity>) screen[1];
            }
        }
        throw new AssertionError("the link opens no setting screen: " + intent.getComponent());
    }

    /**
     * Builds the given parse config through its four-JSONObject constructor, with only the
     * placement filled in. Its admob_0, max_0 and facebook_0 units all carry "configured-unit", so
     * getUnitId shows whether a debug override is active: "debug-unit" after apply,
     * "configured-unit" after clear.
     */
    private static BaseParseAdConfig config(Class<?> type) throws Exception {
        JSONObject unit = new JSONObject().put("unit_id", "configured-unit");
        JSONObject placement = new JSONObject().put("units",
                new JSONObject().put("admob_0", unit).put("max_0", unit).put("facebook_0", unit));
        return (BaseParseAdConfig) type.getConstructor(JSONObject.class, JSONObject.class, JSONObject.class, JSONObject.class)
                .newInstance(new JSONObject(), new JSONObject(), placement, new JSONObject());
    }

    @Test
    public void launchLoadsTheSavedSettingsAndTheMainScreenSwitchesReachTheirReaders() {
        // A plain activity stands in for the host game that calls launch.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes synchronously, so the values are on disk before launch reads them.
        prefs().edit().putBoolean("isDebugOpenLog", true).putBoolean("isDebugRemoveMaxInter", true)
                .putBoolean("isDebugUseDataStatistic", true).putString("debug_max_inter_unit_id", "saved-unit").commit();
        // a release build neither reads the settings nor opens the screen
        AdDebugTool.INSTANCE.launch(game, false);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(DataTransferStation.INSTANCE.isLoggingEnabled());

        // With debug on, launch copies the saved keys into the live settings and sets the logging
        // flag from isDebugOpenLog.
        AdDebugTool.INSTANCE.launch(game, true);
        assertTrue(DataTransferStation.INSTANCE.isLoggingEnabled());
        assertTrue(settings().optBoolean("isDebugRemoveMaxInter"));
        assertTrue(settings().optBoolean("isDebugUseDataStatistic"));
        assertEquals("saved-unit", settings().optString("debug_max_inter_unit_id"));

        // Launch also starts the main debug screen, whose boxes then reflect the saved values.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(DebugAdActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(DebugAdActivity.class, started).setup().get();
        assertTrue(((CheckBox) screen.findViewById(R.id.isOpenLog)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.useDataStatistic)).isChecked());

        // Each click toggles one box. Test mode, test url and one minute start unchecked and
        // become true; open log and data statistic start checked from the saved values and become
        // false. Each toggle goes to the preferences and to its flag or settings key.
        for (int id : new int[]{R.id.isOpenTestMode, R.id.isOpenLog, R.id.useTestUrl, R.id.useDataStatistic, R.id.useOneMinute}) {
            screen.findViewById(id).performClick();
        }
        assertTrue(prefs().getBoolean("isDebugOpenTestModel", false));
        assertTrue(DataTransferStation.INSTANCE.isTestAdEnabled());
        assertFalse(prefs().getBoolean("isDebugOpenLog", true));
        assertFalse(DataTransferStation.INSTANCE.isLoggingEnabled());
        assertTrue(prefs().getBoolean("isDebugUseTestUrl", false));
        assertTrue(DataTransferStation.INSTANCE.isUseTestUrl());
        assertFalse(prefs().getBoolean("isDebugUseDataStatistic", true));
        // The default of true makes this fail if the key was removed rather than set to false.
        assertFalse(settings().optBoolean("isDebugUseDataStatistic", true));
        assertTrue(prefs().getBoolean("isDebugUseOneMinute", false));
        assertTrue(settings().optBoolean("isDebugUseOneMinute"));

        // The ok button only finishes the screen.
        screen.findViewById(R.id.ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachSettingScreenSavesAndPublishesItsSwitchesAndUnitId() throws Exception {
        Activity main = Robolectric.buildActivity(DebugAdActivity.class).setup().get();
        for (Object[] screen : SCREENS) {
            String unitKey = (String) screen[3];
            Activity activity = open(main, (Integer) screen[0]);
            // Switch keys start at row index 4, after the link, screen class, config class and
            // unit id key.
            for (int i = 4; i < screen.length; i++) {
                String key = (String) screen[i];
                activity.findViewById(BOXES[i - 4]).performClick();
                // The key is the assertion message, so a failure names the switch that broke.
                assertTrue(key, prefs().getBoolean(key, false));
                assertTrue(key, settings().optBoolean(key));
                // reopening the screen restores the box and the value the strategies read
                settings().remove(key);
                // The key was just removed from the live settings, so finding it true again proves
                // that opening a screen republishes the saved value.
                Activity again = open(main, (Integer) screen[0]);
                assertTrue(key, ((CheckBox) again.findViewById(BOXES[i - 4])).isChecked());
                assertTrue(key, settings().optBoolean(key));
            }

            ((EditText) activity.findViewById(R.id.unitId)).setText("debug-unit");
            // Apply saves the typed id under the screen's unit key in both stores.
            activity.findViewById(R.id.applyUnitId).performClick();
            assertEquals(unitKey, "debug-unit", prefs().getString(unitKey, null));
            assertEquals(unitKey, "debug-unit", settings().optString(unitKey));
            // The parse config now returns the debug id instead of the placement's configured one.
            assertEquals(unitKey, "debug-unit", config((Class<?>) screen[2]).getUnitId());
            // A reopened screen shows the saved id as the field's hint, not as its text.
            assertEquals("debug-unit", ((EditText) open(main, (Integer) screen[0]).findViewById(R.id.unitId)).getHint());
            // Clear stores an empty string rather than removing the key. The "none" default below
            // would reveal a removal, and the config then falls back to the configured unit.
            activity.findViewById(R.id.clearUnitId).performClick();
            assertEquals(unitKey, "", prefs().getString(unitKey, null));
            assertEquals(unitKey, "", settings().optString(unitKey, "none"));
            assertEquals(unitKey, "configured-unit", config((Class<?>) screen[2]).getUnitId());
        }
    }

    @Test
    public void aSavedRemoveSwitchKeepsItsMediationOutOfTheInterstitialStrategyManager() throws Exception {
        // The stub config is read from a path relative to the working directory the tests run in.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/leopard_config.json")), "UTF-8"));
        Activity main = Robolectric.buildActivity(DebugAdActivity.class).setup().get();
        // Baseline: with no switch set, the manager builds a Max strategy from the stub config.
        assertTrue(interstitialMedians(config, main).containsKey(DGAdMedian.Max));

        // setting1 on the Max interstitial screen is isDebugRemoveMaxInter, per SCREENS.
        open(main, R.id.maxInterSetting).findViewById(R.id.setting1).performClick();
        tearDown(); // a new start: only the saved switch is left, and launch loads it
        // Launch reloads only what the preferences hold, which is now just the saved removal
        // switch.
        AdDebugTool.INSTANCE.launch(main, true);
        Map<?, ?> medians = interstitialMedians(config, main);
        assertFalse(medians.containsKey(DGAdMedian.Max));
        // Only Max is dropped; the other mediations in the stub config stay.
        assertTrue(medians.containsKey(DGAdMedian.Admob) && medians.containsKey(DGAdMedian.Facebook));
    }

    /**
     * Builds a manager from the config's sections and its first interstitial placement, then reads
     * the strategy map through the field that Kotlin generates for a lazy property. getValue runs
     * the initializer at this point, after the settings are in place. Renaming the property in the
     * manager breaks this reflective lookup.
     */
    private static Map<?, ?> interstitialMedians(JSONObject config, Activity activity) throws Exception {
        JSONObject placement = config.getJSONObject("placements").getJSONArray("interstitial").getJSONObject(0);
        InterstitialStrategyManager manager = new InterstitialStrategyManager(config.getJSONObject("options"),
                config.getJSONObject("platform"), placement, placement.getJSONArray("mediations"),
                config.getJSONObject("strategy"), activity);
        Field strategyMap = InterstitialStrategyManager.class.getDeclaredField("strategyMap$delegate");
        strategyMap.setAccessible(true);
        return (Map<?, ?>) ((Lazy<?>) strategyMap.get(manager)).getValue();
    }
}
