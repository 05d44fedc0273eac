package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.bigcake.android.numberbubble.AppActivity;
import com.bigcake.android.numberbubble.GameApplication;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melteno.sdk.TA;

import org.cocos2dx.lib.Cocos2dxEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (its own instrumented package): the app start leaves process-wide state (a paused app, a chosen
// tactic) that the other test classes must not see.
@Config(application = GameApplication.class, instrumentedPackages = "com.bigcake.android.numberbubble")
public class GameActivityTest {
    private final Map<String, String> keys = FirebaseCrashlytics.getInstance().customKeys;
    private ActivityController<AppActivity> controller;
    private GameActivity activity;

    @Before
    public void setUp() {
        System.setProperty("stub.country", "US");
        keys.clear();
        Cocos2dxEngine.messages.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("stub.country");
    }

    @Test
    public void startsToTheEndOfOnCreate() {
        assertNotNull(FirebaseApp.getInstance());
        assertNotNull(Adjust.getAttribution());
        assertTrue(TA.isInitialized());
        assertTrue(MeltenoGameShow.isInited());
        ViewGroup layout = (ViewGroup) activity.getContentView().getChildAt(0);
        assertEquals(View.GONE, layout.getChildAt(0).getVisibility());
        assertEquals("US", keys.get("country_code"));
        assertEquals("Owl", keys.get("ad_tactic"));
        assertTrue(Cocos2dxEngine.messages.contains("onRemoteConfigSuccess true"));
    }
}
