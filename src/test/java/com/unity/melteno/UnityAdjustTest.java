/*
 * Robolectric tests of UnityAdjust. adjustTrackUrl is checked by a local HttpServer that captures
 * the raw path and query of the request it receives. onCreate is checked by finding an adjust_attr
 * event with the configured network among the Firebase Analytics events. ANDROID_ID and the play
 * ad id are set first so the macros have known values.
 */
package com.unity.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnityAdjustTest {

    @Test
    public void adjustTrackUrlFillsTheMacrosAndRequestsTheUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, null, null));
        // These are the values expected for the {andid} and {gaid} macros.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "and1");
        Utils.setPlayAdId("gaid1");

        // The queue holds one request; a second one before poll would make add throw inside the
        // handler.
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The arguments are tracker "abc", campaign "com.example.game", adgroup "banner" and
            // creative "big banner".
            UnityAdjust.adjustTrackUrl("http://127.0.0.1:" + server.getAddress().getPort()
                            + "/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",
                    "abc", "com.example.game", "banner", "big banner");
            // Trace: {tracker} becomes the path /abc, the space in "big banner" is encoded as %20,
            // and idfa, idfv and fire_adid are left empty.
            assertEquals("/abc?campaign=com.example.game&adgroup=banner&creative=big%20banner&idfa=&idfv=&gps_adid=gaid1&android_id=and1&fire_adid=",
                    requests.poll(10, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void attributionReachesFirebase() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, null, null));
        FirebaseAnalytics analytics = UnityFirebase.getInstance().getFirebaseAnalytics();
        // The Adjust stub takes the attribution network from this property.
        System.setProperty("stub.adjust.network", "Facebook");
        try {
            UnityAdjust.onCreate(app);
            // The attribution listener is posted to the main looper and runs only when the looper
            // is idled.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Clearing it lets other tests get the default "Organic".
            System.clearProperty("stub.adjust.network");
        }
        assertTrue(analytics.events.stream().anyMatch(e -> e.first.equals("adjust_attr")
                && "Facebook".equals(e.second.getString("network"))));
    }
}
