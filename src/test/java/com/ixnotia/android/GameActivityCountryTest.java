package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bigcake.android.numberbubble.AppActivity;
import com.bigcake.android.numberbubble.GameApplication;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melteno.common.AppContext;
import com.melteno.privacy.DGAdConsentDialog;
import com.melteno.sdk.TA;
import com.sun.net.httpserver.HttpServer;
import com.unity.melteno.UnityAdjust;

import org.cocos2dx.lib.Cocos2dxEngine;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stub.LeopardConfigServer;

// The start's country, A/B group, consent and cross-promotion jobs (GameActivity.onIP, onComplete, initDcb) through
// the started app; each start's stand-in settings are set before it.
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, instrumentedPackages = "com.bigcake.android.numberbubble")
public class GameActivityCountryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Map<String, String> keys = FirebaseCrashlytics.getInstance().customKeys;
    private ActivityController<AppActivity> controller;
    private HttpServer server;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        if (server != null) {
            server.stop(0);
        }
        for (String name : new String[]{"stub.country", "stub.remoteconfig", "stub.appconfig", "stub.adjust.network",
                "leopard.config.server"}) {
            System.clearProperty(name);
        }
    }

    /** Starts the activity (after the one before is gone) with the IP lookup answering country, and runs its start. */
    private GameActivity start(String country) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        keys.clear();
        Cocos2dxEngine.messages.clear();
        ShadowDialog.reset();
        System.setProperty("stub.country", country);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller.get();
    }

    private String file(String json) throws Exception {
        File file = folder.newFile();
        Files.writeString(file.toPath(), json);
        return file.getPath();
    }

    // A sandbox of its own (one more instrumented package): no earlier start has set the remote config up.
    @Test
    @Config(instrumentedPackages = "com.unity.melteno")
    public void russiaGetsOwlWithoutFetch_withTheShippedSettings() {
        GameActivity activity = start("RU");
        assertEquals("RU", keys.get("country_code"));
        assertFalse(keys.containsKey("ad_tactic"));
        // No remote config result; Owl's rewarded unit from the app's remote config defaults is loaded
        assertEquals(Arrays.asList("onIabSetupFinished true", "onRewardedVideoLoaded max-reward-unit AppLovin"),
                Cocos2dxEngine.messages);
        assertTrue(activity.isRewardVideoReady());
    }

    private void assertTactic(String group, String tactic) {
        assertEquals(group, keys.get("ad_group"));
        assertEquals(tactic, keys.get("ad_tactic"));
        JSONObject properties = TA.getSuperProperties();
        assertEquals(group, properties.optString("ad_group"));
        assertEquals(tactic, properties.optString("ad_tactic"));
    }

    @Test
    public void groupBGetsLeopard_noGroupOwl() throws Exception {
        server = LeopardConfigServer.start();
        System.setProperty("leopard.config.server", LeopardConfigServer.url(server));
        System.setProperty("stub.remoteconfig", file("{\"ab_group\": \"b\"}"));
        start("US");
        assertTactic("b", "Leopard");

        // The server's empty group overrides the default one: no group
        System.setProperty("stub.remoteconfig", file("{\"ab_group\": \"\"}"));
        start("US");
        assertTactic("", "Owl");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void noIpCountryFallsBackToTheLocale() {
        start("");
        assertEquals("DE", keys.get("country_code_locale"));
        assertEquals("DE", keys.get("country_code"));
        assertFalse(keys.containsKey("country_code_ip"));
    }

    @Test
    public void consentShownOnlyWhenTheAppConfigTurnsItOn_forEEA() throws Exception {
        System.setProperty("stub.appconfig", file("{\"game_function_settings\": {\"ad_cmp_on\": false}}"));
        start("DE");
        assertNull(ShadowDialog.getLatestDialog());

        // The shipped app config turns it on
        System.clearProperty("stub.appconfig");
        start("US");
        assertNull(ShadowDialog.getLatestDialog());
        start("DE");
        assertTrue(ShadowDialog.getLatestDialog() instanceof DGAdConsentDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A start with this attribution and build type, the cross-promotion SDK as in a new process. */
    private GameActivity startAttributedTo(String network, boolean debug) throws Exception {
        System.setProperty("stub.adjust.network", network);
        UnityAdjust.onCreate(RuntimeEnvironment.getApplication());
        AppContext.getInstance().getAppConfig().isDebug = debug;
        MeltenoGameShow.setInterstitialEnable(true);
        Field item = MeltenoGameShow.class.getDeclaredField("sInterstitialItem");
        item.setAccessible(true);
        item.set(null, null);
        return start("US");
    }

    @Test
    public void localCrossPromoInterstitialCachedOrDisabledByAttributionAndBuildType() throws Exception {
        assertTrue(startAttributedTo("Facebook Installs", false).hasMeltenoInterstitial());
        assertTrue(startAttributedTo("Organic", true).hasMeltenoInterstitial());
        // Organic in a release build: disabled, so even one the SDK caches later is not offered
        GameActivity activity = startAttributedTo("Organic", false);
        MeltenoGameShow.cacheInterstitial();
        assertFalse(activity.hasMeltenoInterstitial());
    }
}
