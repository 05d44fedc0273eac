/*
 * Tests DGAdTimer's pause, resume and restart behaviour with real sleeps. One test checks that
 * paused time is excluded from the countdown; the other restarts the timer from its own callback
 * and checks that the new countdown can still be paused and stopped before it fires.
 */
package com.melteno.googlead.common.model;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** The load timer that the strategies start, pause with the game and restart from its own callback. */
@RunWith(RobolectricTestRunner.class)
public class DGAdTimerTest {
    private final DGAdTimer timer = new DGAdTimer();

    @Test
    public void pausedTimeIsNotCountedAsElapsed() throws Exception {
        CountDownLatch fired = new CountDownLatch(1);
        timer.setDGAdTimerListener(fired::countDown);
        // A 600 ms countdown.
        timer.setTime(600);
        timer.start();
        Thread.sleep(200);
        timer.pause();
        Thread.sleep(500);
        timer.resume();
        Thread.sleep(100);
        timer.pause();
        // 300 ms of the 600 have run, across two pauses
        timer.resume();
        // 300 ms remain after the pauses, so nothing fires within 150 ms; had the 500 ms pause
        // counted, it would already have fired.
        assertFalse(fired.await(150, MILLISECONDS));
        assertTrue(fired.await(1000, MILLISECONDS));
    }

    @Test
    public void countdownRestartedByItsCallbackCanBePaused() throws Exception {
        AtomicInteger fires = new AtomicInteger();
        CountDownLatch restarted = new CountDownLatch(1);
        // The callback starts the next countdown itself, as the strategies do when reloading.
        timer.setDGAdTimerListener(() -> {
            fires.incrementAndGet();
            timer.start();
            restarted.countDown();
        });
        timer.setTime(200);
        timer.start();
        assertTrue(restarted.await(2, SECONDS));
        // The restarted countdown has run 50 of its 200 ms when it is paused. The 400 ms wait then
        // exceeds 200, so counting paused time would produce a second fire.
        Thread.sleep(50);
        timer.pause();
        Thread.sleep(400);
        timer.stop();
        // Only the first countdown fired.
        assertEquals(1, fires.get());
    }
}
