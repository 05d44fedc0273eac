/*
 * Tests AppContext's lifecycle tracking, exception routing and background scheduling on a
 * Robolectric application. setUp configures AppContext with Game as the game activity and a
 * handler that records into local collections. It then registers callbacks that log each lifecycle
 * event by name, and tearDown unregisters them. Create and destroy are expected only for the game
 * activity, while resume and pause track whether the app as a whole is in the foreground.
 */
package com.melteno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.melteno.common.handler.ExceptionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    /** The configured game activity; other activities count only for the app's foreground state. */
    public static class Game extends Activity {
    }

    /**
     * Lifecycle event names in the order the callbacks fire.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private final Map<String, String> keys = new HashMap<>();

    /**
     * Each callback appends one name, so the list shows which callbacks ran and in what order.
     */
    private final AppContext.AppLifecycleCallbacks callbacks = new AppContext.AppLifecycleCallbacks() {
        public void onGameDidCreate(Activity activity) { events.add("create"); }
        public void onGameDidDestroy(Activity activity) { events.add("destroy"); }
        public void onAppDidResume(Context context) { events.add("resume"); }
        public void onAppDidPause(Context context) { events.add("pause"); }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Game's class name marks it as the game activity; the handler collects exceptions and
        // custom keys for the routing test.
        AppContext.getInstance().onCreate(new AppConfig(app, true, true, Game.class.getName(), new ExceptionHandler() {
            public void onException(Throwable e) { exceptions.add(e); }
            public void setExceptionCustomKey(String key, String value) { keys.put(key, value); }
        }));
        AppContext.getInstance().registerAppLifecycleCallbacks(callbacks);
    }

    @After
    public void tearDown() {
        AppContext.getInstance().unregisterAppLifecycleCallbacks(callbacks);
    }

    @Test
    public void lifecycleCallbacksFollowGameActivityAndForeground() {
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        // Starting Game yields create then resume, and Game becomes the current activity.
        assertEquals(List.of("create", "resume"), events);
        assertSame(game.get(), AppContext.getInstance().getActivity());
        assertFalse(AppContext.getInstance().isAppDidPause());

        // Switching to another activity keeps the app in the foreground.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // Once both activities are paused and stopped, a single pause has been reported and the
        // app counts as paused.
        game.pause().stop();
        other.pause().stop();
        assertEquals(List.of("create", "resume", "pause"), events);
        assertTrue(AppContext.getInstance().isAppDidPause());

        // After both are destroyed, a single destroy is recorded, since only Game is the game
        // activity, and no current activity is left.
        other.destroy();
        game.destroy();
        assertEquals(List.of("create", "resume", "pause", "destroy"), events);
        assertNull(AppContext.getInstance().getActivity());
    }

    @Test
    public void exceptionsAndCustomKeysGoToTheHandler() {
        Throwable t = new IllegalStateException("boom");
        // A Throwable reaches the handler as the same object.
        AppContext.recordException(t);
        // A message string reaches the handler wrapped in a Throwable carrying that message.
        AppContext.recordException("message");
        AppContext.setExceptionCustomKey("k", "v");

        assertSame(t, exceptions.get(0));
        assertEquals("message", exceptions.get(1).getMessage());
        assertEquals(Map.of("k", "v"), keys);
    }

    @Test
    public void backgroundWorkRunsOffTheMainThreadAndAfterItsDelay() throws Exception {
        final Thread main = Looper.getMainLooper().getThread();
        final CountDownLatch done = new CountDownLatch(3);
        // Synchronized because worker threads add to it while the test thread reads it later.
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        final long start = System.nanoTime();
        // A one-element array lets the delayed task store its elapsed time from inside the lambda.
        final long[] delayedAfterMillis = new long[1];
        // async and the two submit forms each count the latch down once, so three counts mean all
        // three ran.
        AppContext.async(() -> { threads.add(Thread.currentThread()); done.countDown(); });
        AppContext.submit(() -> { threads.add(Thread.currentThread()); done.countDown(); });
        AppContext.submit(() -> {
            delayedAfterMillis[0] = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            done.countDown();
        }, 300);

        // Waits up to 5 seconds; the thread list is read only after the latch opens.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (Thread thread : threads) {
            assertNotEquals(main, thread);
        }
        // The elapsed time, taken inside the delayed task, must be at least the 300 ms delay.
        assertTrue(delayedAfterMillis[0] >= 300);
    }
}
