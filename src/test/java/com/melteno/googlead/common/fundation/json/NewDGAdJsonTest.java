/*
 * Tests NewDGAdJson's config download against a local HttpServer. A successful response is
 * delivered to the listener and written to a cache file in the files directory. A later server
 * error or an unreachable server delivers the cached text instead. A failure with no cache reports
 * an exception naming the URL through DGAdHandler and delivers nothing. The server handler reads
 * status and body on each request, so a test can change the response between calls.
 */
package com.melteno.googlead.common.fundation.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melteno.googlead.common.listener.DGAdExceptionHandler;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NewDGAdJsonTest {
    private HttpServer server;
    private int status = 200;
    private String body = "{\"platforms\":[\"Max\"]}";
    private String url;
    private Activity activity;
    private String result;
    /**
     * Set from the exception handler, which may run off the test thread, and read by the polling
     * loop.
     */
    private volatile Exception reported;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system choose a free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Captures the exceptions that the downloader reports so a test can inspect them.
        DGAdHandler.INSTANCE.setExceptionHandler(new DGAdExceptionHandler() {
            @Override
            public void setExceptionCustomKey(String key, String value) {
            }

            @Override
            public void onAdException(Exception e) {
                reported = e;
            }
        });
    }

    @After
    public void tearDown() {
        DGAdHandler.INSTANCE.setExceptionHandler(null);
        server.stop(0);
    }

    /**
     * Clears the previous outcome, then polls up to 100 times at 50 ms, about five seconds, idling
     * the main looper each time so posted callbacks run. It stops at the first result or report.
     */
    private void request() throws InterruptedException {
        result = null;
        reported = null;
        NewDGAdJson json = new NewDGAdJson(activity);
        json.asyncRequestConfig(activity, url, "leopard_ad_config.txt", 0);
        // set after the request starts, as LeopardTactic does
        json.setDgAdJsonListener(text -> result = text);
        for (int i = 0; i < 100 && result == null && reported == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsCachesAndFallsBackToTheCache() throws Exception {
        request();
        assertEquals(body, result);
        File cache = new File(activity.getFilesDir(), "leopard_ad_config.txt");
        assertEquals(body, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));

        // Keeps the first body so the fallback can be compared after body changes.
        String cached = body;
        status = 500;
        body = "server error";
        request();
        assertEquals(cached, result);

        // With the server stopped the connection itself fails, and the cached text is still
        // delivered. Stopping it again in tearDown does no harm to this check.
        server.stop(0);
        request();
        assertEquals(cached, result);
    }

    @Test
    public void failureWithoutCacheReportsAndDeliversNothing() throws Exception {
        // No successful download happens in this test, so there is no cache file to fall back on.
        status = 404;
        request();
        assertNull(result);
        // The reported message has to contain the requested URL.
        assertTrue(reported.getMessage().contains(url));
    }
}
