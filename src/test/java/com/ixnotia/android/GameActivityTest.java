/*
 * Starts the app's activity under Robolectric and checks three things. It checks the services
 * start-up brings up, that confirming the exit dialog sends the quit message, and that memory
 * figures are written to the crash keys at most once per interval. setUp clears the recorded keys
 * and messages and resets the static perf settings. start sets the country before the activity is
 * built, and tearDown destroys the activity and clears the country.
 */
package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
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
        keys.clear();
        Cocos2dxEngine.messages.clear();
        // These statics survive between tests, so they are reset to keep an earlier test's values
        // from carrying over.
        GameActivity.sIsPerfOsOn = null;
        GameActivity.sOsLastTime = 0;
    }

    private void start(String country) {
        System.setProperty("stub.country", country);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Runs start-up work posted within one second before any assertion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("stub.country");
    }

    @Test
    public void startsToTheEndOfOnCreate() {
        start("US");
        assertNotNull(FirebaseApp.getInstance());
        assertNotNull(Adjust.getAttribution());
        assertTrue(TA.isInitialized());
        assertTrue(MeltenoGameShow.isInited());
        ViewGroup layout = (ViewGroup) activity.getContentView().getChildAt(0);
        // After start, the first child of the layout is hidden.
        assertEquals(View.GONE, layout.getChildAt(0).getVisibility());
        assertEquals("US", keys.get("country_code"));
        assertEquals("Owl", keys.get("ad_tactic"));
        assertTrue(Cocos2dxEngine.messages.contains("onRemoteConfigSuccess true"));
    }

    @Test
    public void exitDialogOkSendsOnAppQuit() {
        start("US");
        activity.showExitConfirmDlg();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The click runs the dialog's handler; the looper is idled so the message it posts is
        // recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Cocos2dxEngine.messages.contains("onAppQuit"));
    }

    @Test
    public void perfOsWritesTheMemoryKeysOncePerInterval() throws InterruptedException {
        // The stand-in app config turns perf_os_on on with a 5000 ms interval; the rewarded load at start took the
        // first snapshot. The app goes to the background 4 s after a snapshot, then comes back 5 s after it.
        start("US");
        // The first snapshot may be written off the main thread, so the key is polled rather than
        // read once.
        awaitKey("mem_total");
        keys.clear();
        // Puts the last snapshot 4000 ms back, short of the 5000 ms interval, so going to the
        // background must write no keys.
        GameActivity.sOsLastTime = System.currentTimeMillis() - 4000;
        controller.pause().stop();
        // Gives a background write time to happen before the looper is idled and the key's absence
        // is checked.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(keys.containsKey("mem_total"));

        // Moves the snapshot to 5000 ms back, reaching the interval, so the resume must write the
        // keys again.
        GameActivity.sOsLastTime -= 1000;
        controller.restart().resume();
        awaitKey("mem_total");
        assertTrue(keys.containsKey("mem_avail_percent"));
    }

    /**
     * Polls up to 500 times at 10 ms each, about 5 seconds, idling the main looper each round,
     * then fails if the key never appeared.
     */
    private void awaitKey(String key) throws InterruptedException {
        for (int i = 0; i < 500 && !keys.containsKey(key); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(keys.containsKey(key));
    }
}
