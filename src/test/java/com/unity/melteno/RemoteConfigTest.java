/*
 * One Robolectric test of RemoteConfig, ABTest and the ad config readers. The system property
 * stub.remoteconfig names the JSON file that a fetch reads. Before any fetch, the shipped defaults
 * answer ("a", "max-reward-unit"). A successful fetch activates the file's values, and a failed
 * fetch keeps them. Repeated ackGroup calls log the ab_group event once.
 */
package com.unity.melteno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnotia.android.DGFirebaseRemoteConfig;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.tactic.owl.base.common.DGAdRemoteConfig;
import com.melteno.tactic.owl.base.util.DGAdMaxConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clearing the property stops later tests from fetching from this file, which
        // TemporaryFolder deletes.
        System.clearProperty("stub.remoteconfig");
    }

    @Test
    public void fetchedValuesOverTheShippedDefaults_groupAckedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, null, null));
        FirebaseApp.initializeApp(app);
        File server = folder.newFile("remoteconfig.json");
        // Values are stored as strings; getIntForKey below reads "10" as 10.
        Files.write(server.toPath(), "{\"ab_group\": \"b\", \"owl_rewarded_video_round_interval\": \"10\"}".getBytes());
        System.setProperty("stub.remoteconfig", server.getPath());

        RemoteConfig.setImpl(new DGFirebaseRemoteConfig());
        assertEquals("a", ABTest.getGroup());
        assertEquals("max-reward-unit", DGAdMaxConfig.rewardedConfig().getUnitId());
        List<Boolean> results = new ArrayList<>();
        RemoteConfig.fetch(app, (success, fromCache) -> {
            results.add(success);
            results.add(fromCache);
        });
        // The fetch callback is posted to the main looper, so results stays empty until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // (true, false) means the fetch succeeded and the values did not come from the cache.
        assertEquals(List.of(true, false), results);
        assertEquals("b", ABTest.getGroup());
        assertEquals(10, DGAdRemoteConfig.getInstance().getIntForKey("owl_rewarded_video_round_interval", 30));
        // The file has no such key, yet the result is 1.0 rather than the fallback 0, so a shipped
        // default supplies it.
        assertEquals(1.0, DGAdRemoteConfig.getInstance().getDoubleForKey("owl_rewarded_video_subs_discount", 0), 0);
        // A key known nowhere gives back the caller's default, 7.
        assertEquals(7, DGAdRemoteConfig.getInstance().getIntForKey("no_such_key", 7));

        // A failed fetch keeps the active values
        System.setProperty("stub.remoteconfig", new File(folder.getRoot(), "missing.json").getPath());
        // The fetch now points at a file that does not exist, so it fails.
        results.clear();
        RemoteConfig.fetch(app, (success, fromCache) -> {
            results.add(success);
            results.add(fromCache);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, false), results);
        assertEquals("b", ABTest.getGroup());

        ABTest.ackGroup();
        // The second ack must not log again; the count below expects exactly one event with group
        // "b".
        ABTest.ackGroup();
        assertEquals(1, FirebaseAnalytics.getInstance(app).events.stream()
                .filter(event -> event.first.equals("ab_group") && "b".equals(event.second.getString("group"))).count());
    }
}
