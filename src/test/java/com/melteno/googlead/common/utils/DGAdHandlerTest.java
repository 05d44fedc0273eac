/*
 * Tests DGAdHandler. Exception reports reach the host's DGAdExceptionHandler once one is set, and
 * postInMain queues a block from any thread to run on the main looper.
 */
package com.melteno.googlead.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melteno.googlead.common.listener.DGAdExceptionHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DGAdHandlerTest {
    @After
    public void tearDown() {
        DGAdHandler.INSTANCE.setExceptionHandler(null);
    }

    @Test
    public void exceptionsReachTheHostHandler() {
        // without a handler a report is only logged
        DGAdHandler.INSTANCE.onException("before any handler");
        List<Exception> got = new ArrayList<>();
        DGAdHandler.INSTANCE.setExceptionHandler(new DGAdExceptionHandler() {
            @Override
            public void setExceptionCustomKey(String key, String value) {
            }

            @Override
            public void onAdException(Exception e) {
                got.add(e);
            }
        });
        // A string report arrives as an exception carrying that message.
        DGAdHandler.INSTANCE.onException("Admob 请求间隔为未配置");
        Exception e = new IllegalStateException("owl");
        // An exception report is passed on as the same object.
        DGAdHandler.INSTANCE.onException(e);
        assertEquals(2, got.size());
        assertEquals("Admob 请求间隔为未配置", got.get(0).getMessage());
        assertSame(e, got.get(1));
    }

    @Test
    public void postInMainRunsBackgroundBlocksOnTheMainThread() throws Exception {
        List<Thread> ranOn = new ArrayList<>();
        // postInMain takes a Kotlin function, so the Java lambda returns Unit.
        Thread worker = new Thread(() -> DGAdHandler.INSTANCE.postInMain(() -> {
            ranOn.add(Thread.currentThread());
            return kotlin.Unit.INSTANCE;
        }));
        worker.start();
        worker.join();
        // Robolectric's main looper is paused, so the posted block waits in its queue until idled.
        assertTrue("waits for the main looper", ranOn.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ranOn.size());
        // The block ran on the main looper's thread, not on the worker.
        assertSame(Looper.getMainLooper().getThread(), ranOn.get(0));
    }
}
