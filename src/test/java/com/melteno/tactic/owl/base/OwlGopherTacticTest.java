/*
 * Tests OwlGopherTactic's load, show and callback flow for rewarded, interstitial and banner ads,
 * using Robolectric's paused main looper to advance time. setUp feeds remote config from the
 * settings map through DGAdRemoteConfig's listener, with owl_max_config built from MAX_CONFIG. It
 * also records each listener and revenue callback's name in events and its arguments in args at
 * the same index. Tests advance the looper with idle, clear both lists before the step under test,
 * then compare the exact callback order or read an event's DGAdInfo via info. tearDown disables
 * each ad type after the test.
 */
package com.melteno.tactic.owl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdValue;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.adapter.unity.UnityRewardedVideo;
import com.melteno.tactic.owl.base.common.DGAdRemoteConfig;
import com.melteno.tactic.owl.base.placement.DGAdRewardedVideoPlacement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OwlGopherTacticTest {
    // Unit ids priced in the stand-ins' data file: interstitial 4.5, rewarded 9.0, banner 0.6
    private static final String MAX_CONFIG = "{\"options\":{\"inter_hm_count\":2,\"inter_high_floor\":8,"
            + "\"inter_middle_floor\":2,\"inter_low_floor\":0,\"rv_high_floor\":8,\"rv_middle_floor\":2,\"rv_low_floor\":0},"
            + "\"strategy\":{\"max\":{\"inter_start_time\":0,\"inter_request_interval\":[30],\"inter_max_count\":2}},"
            + "\"placements\":{\"interstitial\":[{\"units\":{\"max_0\":{\"unit_id\":\"max-inter-unit\"}}}],"
            + "\"banner\":[{\"units\":{\"max_0\":{\"unit_id\":\"max-banner-unit\"}}}]%s}}";
    /**
     * Filled into MAX_CONFIG's %s just before the placements object closes. Passing an empty
     * string instead leaves no rewarded placement, as the tests that build their own placement or
     * use other networks do.
     */
    private static final String RV_PLACEMENT = ",\"rewarded_video\":[{\"units\":{\"max_0\":{\"unit_id\":\"max-reward-unit\"}}}]";

    /**
     * Remote config values by key; tests put entries here before init so the listener returns
     * them.
     */
    private final Map<String, String> settings = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Arguments of each callback, at the same index as its name in events, which info relies on.
     */
    private final List<Object[]> args = new ArrayList<>();
    private Activity activity;
    private OwlGopherTactic tactic;

    @Before
    public void setUp() {
        settings.put("owl_max_config", String.format(MAX_CONFIG, RV_PLACEMENT));
        DGAdRemoteConfig.getInstance().setListener(new DGAdRemoteConfig.Listener() {
            // Booleans and ints always fall back to the caller's default; only doubles and strings
            // can come from settings.
            public boolean getBoolForKey(String key, boolean defaultValue) {
                return defaultValue;
            }

            public double getDoubleForKey(String key, double defaultValue) {
                return settings.containsKey(key) ? Double.parseDouble(settings.get(key)) : defaultValue;
            }

            public int getIntForKey(String key, int defaultValue) {
                return defaultValue;
            }

            public String getStringForKey(String key, String defaultValue) {
                return settings.getOrDefault(key, defaultValue);
            }
        });
        DGAdHandler.INSTANCE.setAdManagerListener((DGAdManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DGAdManagerListener.class}, (proxy, method, arguments) -> {
                    events.add(method.getName());
                    args.add(arguments);
                    return null;
                }));
        DGAdHandler.INSTANCE.setAdRevenueListener(info -> {
            events.add("onAdRevenuePaid");
            args.add(new Object[]{info});
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new tactic per test, while DGAdRemoteConfig and DGAdHandler are singletons that are
        // re-pointed in each setUp.
        tactic = new OwlGopherTactic();
    }

    @After
    public void tearDown() {
        // Disables every type so this tactic stops serving ads once the test is over.
        for (DGAdType type : DGAdType.values()) {
            tactic.disableAd(type);
        }
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // The info of the last event of that name
    private DGAdInfo info(String event) {
        // Takes the last occurrence, so after a reload the newest onAdLoaded is read. An event
        // that never fired gives index -1, and get then throws.
        return (DGAdInfo) args.get(events.lastIndexOf(event))[0];
    }

    private void assertEvents(String... expected) {
        // Compares the whole recorded list, so the order and count of callbacks matter, not just
        // their presence.
        assertEquals(Arrays.asList(expected), events);
    }

    @Test
    public void rewardedVideoShowsAndRewards() {
        tactic.init(activity);
        // One second of looper time lets the MAX rewarded unit load; its 9.0 price appears as the
        // ecpm of onAdLoaded.
        idle(1000);
        assertTrue(tactic.isAdReady(DGAdType.RewardedVideo, null, null));
        assertEquals(1, tactic.countAd(DGAdType.RewardedVideo, DGAdMedian.Max));
        assertEquals(9.0, info("onAdLoaded").getEcpm(), 1e-9);
        events.clear();
        args.clear();

        tactic.showAd("t1", DGAdType.RewardedVideo, null);
        idle(350);
        assertEvents("onAdDisplayed", "onAdRevenuePaid", "onRewardedVideoStarted", "onRewardedVideoCompleted",
                "onUserRewarded", "onAdHidden");
        DGAdInfo hidden = info("onAdHidden");
        assertEquals(DGAdType.RewardedVideo, hidden.getAdType());
        assertEquals(DGAdPlatform.AppLovin, hidden.getPlatform());
        assertEquals("t1", hidden.getToken());
        // The reward is the second argument of onUserRewarded, after the ad info.
        assertEquals("", ((DGAdReward) args.get(events.indexOf("onUserRewarded"))[1]).getLabel());
        // Loaded again after the show
        idle(350);
        // The extra 350 ms covers the reload that follows the close.
        assertTrue(tactic.isAdReady(DGAdType.RewardedVideo, null, null));
    }

    @Test
    public void interstitialShows() throws InterruptedException {
        tactic.init(activity);
        // The MAX strategy's first request waits on a real-time timer
        for (int i = 0; i < 60 && !tactic.isAdReady(DGAdType.Interstitial, null, null); i++) {
            // Real sleeps let the timer fire on its own thread, and each idle runs what it posted,
            // for up to 60 rounds or about 3 s of real time.
            Thread.sleep(50);
            idle(100);
        }
        assertTrue(tactic.isAdReady(DGAdType.Interstitial, null, null));
        events.clear();
        args.clear();

        tactic.showAd("t2", DGAdType.Interstitial, null);
        idle(350);
        assertEvents("onAdDisplayed", "onAdRevenuePaid", "onAdHidden");
        assertEquals(DGAdType.Interstitial, info("onAdHidden").getAdType());
        assertEquals("t2", info("onAdHidden").getToken());
        // No new interstitial is ready within the 350 ms after the show, unlike rewarded video,
        // which reloads by then.
        assertFalse(tactic.isAdReady(DGAdType.Interstitial, null, null));
    }

    @Test
    public void bannerShowsAndHides() {
        tactic.init(activity);
        idle(10);
        tactic.showAd("t3", DGAdType.Banner, null);
        idle(350);
        assertEquals(DGAdType.Banner, info("onAdLoaded").getAdType());
        assertEquals("t3", info("onAdDisplayed").getToken());
        assertTrue(tactic.isAdReady(DGAdType.Banner, null, null));
    }

    @Test
    public void showWithPlatformsShowsOnlyAHit() {
        tactic.init(activity);
        idle(1000);
        events.clear();
        args.clear();

        // The stand-in's ads are AppLovin's
        tactic.showAd("t4", DGAdType.RewardedVideo, DGAdPlatform.Admob.getValue());
        // A mask of Admob alone matches none of the AppLovin ads. The show reports onAdHidden at
        // once, with no idle, and leaves the ready ad cached, as countAd shows.
        assertEvents("onAdHidden");
        assertEquals(DGAdType.RewardedVideo, info("onAdHidden").getAdType());
        assertEquals(1, tactic.countAd(DGAdType.RewardedVideo, null, DGAdPlatform.AppLovin.getValue()));

        // Or-ing the bits allows either platform. The AppLovin ad matches, so events.get(1), right
        // after the earlier onAdHidden, is onAdDisplayed.
        tactic.showAd("t4", DGAdType.RewardedVideo, DGAdPlatform.AppLovin.getValue() | DGAdPlatform.Admob.getValue());
        idle(10);
        assertEquals("onAdDisplayed", events.get(1));
    }

    @Test
    public void paidEventReplacesTheRevenueUntilTheNextLoad() {
        settings.put("owl_max_config", String.format(MAX_CONFIG, ""));
        tactic.init(activity);
        idle(10);
        // Built directly around the tactic because this config has no rewarded placement; start
        // loads the unit.
        DGAdRewardedVideoPlacement placement = new DGAdRewardedVideoPlacement("rewarded_video", "max-reward-unit", "", tactic);
        placement.start();
        idle(350);
        // AdValue is in micros: 2500 micros is 0.0025 in the currency, and the reported ecpm of
        // 2.5 is that revenue times 1000.
        placement.onPaidEvent(new AdValue(AdValue.PrecisionType.PRECISE, "EUR", 2500));
        placement.setToken("t5");
        placement.show();
        idle(350);
        placement.stop();

        DGAdInfo displayed = info("onAdDisplayed");
        // The paid event's price replaces MAX's 9.0 for the shown ad only.
        assertEquals(2.5, displayed.getEcpm(), 1e-9);
        assertEquals(0.0025, displayed.getRevenue(), 1e-9);
        assertEquals("EUR", displayed.getCurrency());
        // The reload after the show prices the new ad from MAX again
        assertEquals(9.0, info("onAdLoaded").getEcpm(), 1e-9);
    }

    @Test
    public void subsAdCloseRefreshesTheCaches() {
        settings.put("owl_max_config", String.format(MAX_CONFIG, ""));
        // A waterfall of two networks, each looked up by its platform name: Unity with ecpm 3 and
        // Admob with none.
        settings.put("owl_rewarded_video_platforms", "[{\"platform\":\"Unity\",\"ecpm\":3},{\"platform\":\"Admob\"}]");
        // sLoads is static, so it is reset before this test counts loads.
        UnityRewardedVideo.sLoads = 0;
        tactic.init(activity);
        idle(10);
        // Admob's custom event is not bundled: only Unity's loads
        assertEquals(1, UnityRewardedVideo.sLoads);
        // Unity's ad is counted under DGAdMedian.Admob.
        assertEquals(1, tactic.countAd(DGAdType.RewardedVideo, DGAdMedian.Admob));
        events.clear();
        args.clear();

        // Unity's load and show call their listener synchronously, so every callback has arrived
        // without idling. onAdLoaded comes before onAdHidden because the close starts the new load
        // first.
        tactic.showAd("t6", DGAdType.RewardedVideo, null);
        // The subs (Unity) close requested a new ad at once, not at the next round
        assertEvents("onAdDisplayed", "onRewardedVideoStarted", "onRewardedVideoCompleted", "onUserRewarded",
                "onAdLoaded", "onAdHidden");
        assertEquals(DGAdPlatform.Unity, info("onAdHidden").getPlatform());
        assertEquals("t6", info("onAdHidden").getToken());
        // The second load is the one the close started.
        assertEquals(2, UnityRewardedVideo.sLoads);
        assertTrue(tactic.isAdReady(DGAdType.RewardedVideo, null, null));
    }

    @Test
    public void showWithNothingCachedReportsHidden() {
        settings.put("owl_max_config", String.format(MAX_CONFIG, ""));
        // Before init nothing is cached, so the show at once reports onAdHidden with platform
        // Unknown.
        tactic.showAd("t7", DGAdType.RewardedVideo, null);
        assertEvents("onAdHidden");
        assertEquals(DGAdType.RewardedVideo, info("onAdHidden").getAdType());
        assertEquals(DGAdPlatform.Unknown, info("onAdHidden").getPlatform());

        // A banner disabled before init is not shown after it
        tactic.disableAd(DGAdType.Banner);
        // Init after disableAd must keep the banner off: the show below finds none and only
        // reports onAdHidden.
        tactic.init(activity);
        idle(10);
        events.clear();
        args.clear();
        tactic.showAd("t7", DGAdType.Banner, null);
        idle(350);
        assertEvents("onAdHidden");
        assertEquals(DGAdType.Banner, info("onAdHidden").getAdType());
    }
}
