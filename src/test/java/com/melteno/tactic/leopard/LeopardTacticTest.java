/*
 * Drives LeopardTactic end to end under Robolectric. setUp starts LeopardConfigServer and points
 * leopard.config.server at it, so init fetches the ad config over HTTP, and it records each
 * DGAdManagerListener and revenue callback as a string in events. Tests call init, poll with await
 * until an ad is ready or an event has arrived, then show and check the events. Others reach into
 * the interstitial strategy manager by reflection to check how it picks a channel by price. The
 * stub.* system properties select prices, clicks, show failures and config files; tearDown clears
 * them along with the server and the cached MAX rewarded ad.
 */
package com.melteno.tactic.leopard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.melteno.googlead.common.listener.DGAdExceptionHandler;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.googlead.common.utils.DGAdSharedPreferences;
import com.melteno.tactic.leopard.parse.WholeConfigParse;
import com.melteno.tactic.leopard.placement.DGAdInterstitialPlacement;
import com.melteno.tactic.leopard.placementManager.InterstitialStrategyManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Lazy;
import stub.LeopardConfigServer;

/** LeopardTactic as the app joins it: config from the stand-in server, init, ready, show; then its rules. */
@RunWith(RobolectricTestRunner.class)
public class LeopardTacticTest {
    private final List<String> events = new ArrayList<>();
    private HttpServer server;
    private Activity activity;
    /**
     * Created fresh for each test, since JUnit builds a new test instance per method;
     * configComesFromTheCacheWhenTheServerIsDown replaces it partway through.
     */
    private LeopardTactic tactic = new LeopardTactic();

    @Before
    public void setUp() throws Exception {
        server = LeopardConfigServer.start();
        System.setProperty("leopard.config.server", LeopardConfigServer.url(server));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reset so the handler installed by configMissingAPartBuildsNoPlacement does not carry
        // over to other tests.
        DGAdHandler.INSTANCE.setExceptionHandler(null);
        // records "<callback> <adType> <adMedian> <platform> <token>" (or the callback's arguments) for each listener call
        DGAdHandler.INSTANCE.setAdManagerListener((DGAdManagerListener) Proxy.newProxyInstance(
                DGAdManagerListener.class.getClassLoader(), new Class<?>[]{DGAdManagerListener.class}, (p, method, args) -> {
                    // Example: a DGAdInfo for a Max rewarded ad with token rv-token yields
                    // "onAdHidden RewardedVideo Max <platform> rv-token". has() matches by prefix,
                    // so tests can stop after the type or the median.
                    StringBuilder event = new StringBuilder(method.getName());
                    for (Object arg : args) {
                        event.append(' ').append(arg instanceof DGAdInfo
                                ? ((DGAdInfo) arg).getAdType() + " " + ((DGAdInfo) arg).getAdMedian() + " "
                                + ((DGAdInfo) arg).getPlatform() + " " + ((DGAdInfo) arg).getToken() : arg);
                    }
                    events.add(event.toString());
                    return null;
                }));
        // Revenue events record only the ad type, for example "onAdRevenuePaid Interstitial".
        DGAdHandler.INSTANCE.setAdRevenueListener(info -> events.add("onAdRevenuePaid " + info.getAdType()));
    }

    @After
    public void tearDown() {
        tactic.pause();
        // MAX keeps one rewarded ad per unit id for the process: drop it so the next test loads its own
        MaxRewardedAd.getInstance("max-reward-unit", activity).destroy();
        // server is already null when configComesFromTheCacheWhenTheServerIsDown has stopped it
        // itself.
        if (server != null) server.stop(0);
        System.clearProperty("leopard.config.server");
        System.clearProperty("stub.ad.prices");
        System.clearProperty("stub.ad.click");
        System.clearProperty("stub.leopard.config");
        System.clearProperty("stub.ad.showfail");
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        // Makes the shown ad report a click, which the onAdClicked assertion below depends on.
        System.setProperty("stub.ad.click", "true");
        tactic.init(activity);
        // isAdReady with null median and platform asks about any channel; await pumps the looper
        // until some interstitial has loaded.
        await(() -> tactic.isAdReady(DGAdType.Interstitial, null, null));
        tactic.showAd("fs-token", DGAdType.Interstitial, null);
        await(() -> has("onAdHidden Interstitial"));
        assertTrue(has("onAdDisplayed Interstitial"));
        assertTrue(has("onAdClicked Interstitial"));
        assertTrue(has("onAdRevenuePaid Interstitial"));
    }

    @Test
    public void rewardedVideoShowsAndRewards() throws Exception {
        tactic.init(activity);
        // countAd narrows readiness to the Max channel, so the show below is expected to come from
        // Max.
        await(() -> tactic.countAd(DGAdType.RewardedVideo, DGAdMedian.Max) > 0);
        tactic.showAd("rv-token", DGAdType.RewardedVideo, null);
        await(() -> has("onAdHidden RewardedVideo Max"));
        assertTrue(has("onAdDisplayed RewardedVideo Max"));
        assertTrue(has("onUserRewarded RewardedVideo Max"));
    }

    @Test
    public void maxRewardedVideoThatFillsTheLastHighOrMiddleSlotReloadsAfterItCloses() throws Exception {
        // One high or middle rewarded ad at a time: Max's 9.0 is middle (rv_middle_floor 8.0)
        JSONObject config = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/leopard_config.json")), StandardCharsets.UTF_8));
        // rv_hm_count 1 leaves a single high-or-middle slot. The Max ad priced 9.0 is above
        // rv_middle_floor 8.0 and takes that slot, so another Max ad can only load once the shown
        // one frees it.
        config.getJSONObject("options").put("rv_hm_count", 1);
        // The edited copy goes to a temp file named by stub.leopard.config, so init reads this
        // config.
        Path file = Files.createTempFile("leopard", ".json");
        Files.write(file, config.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.leopard.config", file.toString());
        tactic.init(activity);
        await(() -> tactic.countAd(DGAdType.RewardedVideo, DGAdMedian.Max) > 0);
        tactic.showAd("rv-token", DGAdType.RewardedVideo, null);
        await(() -> has("onAdHidden RewardedVideo Max"));
        // A second Max ad arriving proves that closing the first released the slot.
        await(() -> tactic.countAd(DGAdType.RewardedVideo, DGAdMedian.Max) > 0);
        // a show that fails frees the slot as well
        System.setProperty("stub.ad.showfail", "true");
        tactic.showAd("rv-token", DGAdType.RewardedVideo, null);
        await(() -> has("onAdDisplayFailed RewardedVideo Max"));
        await(() -> tactic.countAd(DGAdType.RewardedVideo, DGAdMedian.Max) > 0);
    }

    @Test
    public void pricedAdmobRewardedVideoRewards() throws Exception {
        tactic.init(activity);
        // admob-reward-unit is priced (stubs/ad-prices.properties): the waterfall branch; the mask leaves only Admob
        await(() -> tactic.countAd(DGAdType.RewardedVideo, DGAdMedian.Admob) > 0);
        // Passing Admob's platform bit as the mask restricts the show to Admob ads.
        tactic.showAd("rv-token", DGAdType.RewardedVideo, DGAdPlatform.Admob.getValue());
        await(() -> has("onAdHidden RewardedVideo Admob"));
        // Admob reports both the reward and the completed video.
        assertTrue(has("onUserRewarded RewardedVideo Admob"));
        assertTrue(has("onRewardedVideoCompleted RewardedVideo Admob"));
    }

    @Test
    public void bannerShowsInItsContainerAndHides() throws Exception {
        tactic.init(activity);
        // The test waits for Max's init before asking for the banner; the banner then loads and
        // reports onAdDisplayed within await.
        await(() -> has("onSdkInitComplete Max"));
        tactic.showAd("banner-token", DGAdType.Banner, null);
        await(() -> has("onAdDisplayed Banner Max"));
        assertTrue(tactic.isAdReady(DGAdType.Banner, null, null));
        // find walks the content view tree depth first to reach the MaxAdView that holds the
        // banner.
        View banner = find(activity.findViewById(android.R.id.content));
        assertTrue(banner.isShown());
        tactic.hideBanner();
        assertFalse(banner.isShown());
    }

    @Test
    public void showThatFindsNothingReportsHiddenWithTheRequestedType() throws Exception {
        tactic.init(activity);
        await(() -> has("onSdkInitStart Admob"));
        // No placement serves Native, yet showAd still answers at once. It sends onAdHidden with
        // the requested type, a null median, platform Unknown and the token, so a caller waiting
        // on that token is released.
        tactic.showAd("none", DGAdType.Native, null); // no placement serves Native
        assertTrue(has("onAdHidden Native null Unknown none")); // GameActivity reads the platform and the token
    }

    @Test
    public void bestMedianIsTheHighestPriceAmongChannels() throws Exception {
        tactic.init(activity);
        await(() -> tactic.countAd(DGAdType.Interstitial, DGAdMedian.Admob) > 0
                && tactic.countAd(DGAdType.Interstitial, DGAdMedian.Max) > 0
                && tactic.countAd(DGAdType.Interstitial, DGAdMedian.Facebook) > 0);
        // With no mask, the highest price wins: Max at 4.5 beats Admob at 3.0 and Facebook at 2.5.
        // With the Admob mask, only Admob's 3.0 remains.
        InterstitialStrategyManager manager = interstitialManager();
        // stubs/ad-prices.properties: Max 4.5, Admob 3.0, Facebook 2.5
        assertEquals(DGAdMedian.Max, manager.pickBestMedian(null));
        // the platform mask leaves only the Admob ad
        assertEquals(DGAdMedian.Admob, manager.pickBestMedian(DGAdPlatform.Admob.getValue()));
    }

    @Test
    public void facebookAtOrBelowTheMaxFloorIsComparedWithTheLastAdmobPrice() throws Exception {
        // Facebook alone is priced: Admob fills from bidding (unpriced), Max without revenue
        Path prices = Files.createTempFile("prices", ".properties");
        // The file named by stub.ad.prices holds a single entry, which prices the Facebook unit at
        // 2.5.
        Files.write(prices, "facebook-inter-unit=2.5\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.ad.prices", prices.toString());
        tactic.init(activity);
        await(() -> tactic.countAd(DGAdType.Interstitial, DGAdMedian.Admob) > 0
                && tactic.countAd(DGAdType.Interstitial, DGAdMedian.Facebook) > 0);
        InterstitialStrategyManager manager = interstitialManager();
        // 2.5 is at or below inter_max_floor 6.0: with no Admob show price stored yet Admob is chosen
        assertEquals(DGAdMedian.Admob, manager.pickBestMedian(null));
        // Trace: Facebook's 2.5 is at or below the 6.0 floor, so it is compared with the stored
        // last Admob show price. A stored 2.0 is lower, so Facebook wins.
        DGAdSharedPreferences.INSTANCE.putFloat(activity, "last_admob_show_fs_price", 2.0f);
        assertEquals(DGAdMedian.Facebook, manager.pickBestMedian(null));
        // A stored 3.0 is above Facebook's 2.5, so Admob wins again.
        DGAdSharedPreferences.INSTANCE.putFloat(activity, "last_admob_show_fs_price", 3.0f);
        assertEquals(DGAdMedian.Admob, manager.pickBestMedian(null));
        // above the floor Facebook wins outright
        manager.getStrategy().getJSONObject("max").put("inter_max_floor", 2.0);
        assertEquals(DGAdMedian.Facebook, manager.pickBestMedian(null));
    }

    @Test
    public void configComesFromTheCacheWhenTheServerIsDown() throws Exception {
        tactic.init(activity);
        await(() -> has("onSdkInitStart Admob"));
        // A successful fetch leaves leopard_ad_config.txt in the files directory; the second init
        // below must run from it.
        assertTrue(new File(activity.getFilesDir(), "leopard_ad_config.txt").exists());
        tactic.pause();
        // With the server stopped and a new LeopardTactic, the cached file is the only config
        // left, so onSdkInitStart Admob proves it was read. Nulling server keeps tearDown from
        // stopping it again.
        server.stop(0);
        server = null;
        events.clear();
        tactic = new LeopardTactic();
        tactic.init(activity);
        await(() -> has("onSdkInitStart Admob"));
    }

    @Test
    public void configMissingAPartBuildsNoPlacement() throws Exception {
        JSONObject config = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/leopard_config.json")), StandardCharsets.UTF_8));
        // Without the strategy section, the interstitial placement cannot be built.
        config.remove("strategy");
        List<String> reported = new ArrayList<>();
        DGAdHandler.INSTANCE.setExceptionHandler(new DGAdExceptionHandler() {
            @Override
            public void setExceptionCustomKey(String key, String value) {
            }

            @Override
            public void onAdException(Exception e) {
                reported.add(e.getMessage());
            }
        });
        // Under the settings the test starts with, the manager reports the missing section to the
        // exception handler and builds no placements instead of throwing.
        PlacementManager manager = new PlacementManager(activity, new WholeConfigParse(config.toString()));
        assertTrue(manager.getPlacementMap().isEmpty());
        assertTrue(reported.toString(), reported.contains("interstitial strategy 不存在, 请检查配置"));
        DGAdSettings settings = DataTransferStation.getSettings();
        // Under these settings the same config throws. The old settings are restored in finally
        // because DataTransferStation holds them statically for later tests.
        DataTransferStation.setSettings(new DGAdSettings(true, false, "", null));
        try {
            assertThrows(Exception.class, () -> new PlacementManager(activity, new WholeConfigParse(config.toString())));
        } finally {
            DataTransferStation.setSettings(settings);
        }
    }

    private boolean has(String event) {
        return events.stream().anyMatch(e -> e.startsWith(event));
    }

    /** Runs the main looper and waits (timers and downloads run on their own threads) until done holds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 400 rounds of 50 ms of looper time plus 10 ms of real sleep, about 20 s
        // of looper time and at least 4 s of wall time.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The failure message lists every recorded event, showing how far the flow got.
        assertTrue(events.toString(), done.getAsBoolean());
    }

    private static View find(View view) {
        // Returns the first MaxAdView in depth-first order, or null if there is none.
        if (view instanceof MaxAdView) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads the private placementManager and strategyManager fields. strategyManager is a Kotlin
     * Lazy, so getValue creates the manager if nothing has used it yet.
     */
    private InterstitialStrategyManager interstitialManager() throws Exception {
        Field placementManager = LeopardTactic.class.getDeclaredField("placementManager");
        placementManager.setAccessible(true);
        DGAdInterstitialPlacement placement = ((PlacementManager) placementManager.get(tactic)).getInterstitial();
        Field strategyManager = DGAdInterstitialPlacement.class.getDeclaredField("strategyManager");
        strategyManager.setAccessible(true);
        return (InterstitialStrategyManager) ((Lazy<?>) strategyManager.get(placement)).getValue();
    }
}
