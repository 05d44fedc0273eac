/*
 * Drives the game's ads through a started activity and checks the messages sent to the engine,
 * recorded in Cocos2dxEngine.messages. Two tests show a rewarded video through the activity
 * itself. The others call the installed ad manager listener directly, feeding display, reward,
 * hide and display-fail events in a chosen order. The expected videoDismiss code after each close
 * is 1 for a rewarded video rewarded after it was shown, and 0 for an unrewarded or failed one. It
 * is 2, once, for an interstitial closed while the reward-interstitial flag is set.
 */
package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bigcake.android.numberbubble.AppActivity;
import com.bigcake.android.numberbubble.GameApplication;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdHandler;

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

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

// The game's ads through the started app: the videoDismiss code each close sends to the game.
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, instrumentedPackages = "com.bigcake.android.numberbubble")
public class GameActivityAdsTest {
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<AppActivity> controller;
    private GameActivity activity;

    @Before
    public void setUp() {
        // Start-up reads the country, so it is set before the activity is built.
        System.setProperty("stub.country", "US");
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Runs one second of posted main-looper work so delayed start-up tasks, such as the first
        // ad load, finish before the test.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Start-up sends its own messages; clearing them leaves only those caused by the test.
        Cocos2dxEngine.messages.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("stub.country");
        // Cleared even when no test set it, so a forced show failure never reaches the next test.
        System.clearProperty("stub.ad.showfail");
    }

    /**
     * Builds an ad event of the given type; its token is the level_end seen in every expected
     * message.
     */
    private static DGAdInfo ad(DGAdType type) {
        DGAdInfo info = new DGAdInfo();
        info.setAdType(type);
        info.setPlatform(DGAdPlatform.AppLovin);
        info.setToken("level_end");
        info.setEcpm(2.0);
        info.setRevenue(0.002);
        return info;
    }

    private static void assertMessages(String... expected) {
        // Messages arrive through the main looper, so it is idled before comparing; the list is
        // then cleared so the next check sees only new messages.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(expected), Cocos2dxEngine.messages);
        Cocos2dxEngine.messages.clear();
    }

    @Test
    public void rewardedVideoShownByTheTacticEndsInCode1() {
        // Readiness comes from the load that ran during start.
        assertTrue(activity.isRewardVideoReady());
        activity.showRewardVideo("level_end");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Only the first four messages are compared, so whatever follows the close does not affect
        // the result.
        assertEquals(Arrays.asList("onRewardedVideoShown level_end AppLovin", "onRewardedVideoCompleted level_end AppLovin",
                "onRewardedVideoDismissed level_end AppLovin", "videoDismiss 1"),
                Cocos2dxEngine.messages.subList(0, 4));
    }

    @Test
    public void rewardedVideoThatFailsToShowEndsInCode0() {
        // With this property set, the show fails: no shown or completed message appears, only the
        // dismissal and code 0.
        System.setProperty("stub.ad.showfail", "true");
        activity.showRewardVideo("level_end");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("onRewardedVideoDismissed level_end AppLovin", "videoDismiss 0"),
                Cocos2dxEngine.messages.subList(0, 2));
    }

    // Events as the tactic reports them to the listener that GameActivity installed through ADSupport
    @Test
    public void unrewardedOrFailedRewardedVideoEndsInCode0() {
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        // A reward of an earlier video does not count for the next one
        listener.onUserRewarded(ad(DGAdType.RewardedVideo), null);
        listener.onAdDisplayed(ad(DGAdType.RewardedVideo));
        // The close reports code 0 even though a reward was reported, because that reward came
        // before this display.
        listener.onAdHidden(ad(DGAdType.RewardedVideo));
        assertMessages("onRewardedVideoCompleted level_end AppLovin", "onRewardedVideoShown level_end AppLovin",
                "onRewardedVideoDismissed level_end AppLovin", "videoDismiss 0");

        // A display failure on its own is reported as a dismissal with code 0.
        listener.onAdDisplayFailed(ad(DGAdType.RewardedVideo));
        assertMessages("onRewardedVideoDismissed level_end AppLovin", "videoDismiss 0");
    }

    @Test
    public void interstitialClosedWithWillShowRewardInterstitialEndsInCode2Once() {
        DGAdManagerListener listener = DGAdHandler.INSTANCE.getAdManagerListener();
        activity.setWillShowRewardInterstitial(true);
        // Only the first of two interstitial closes sends code 2, so that close clears the flag.
        listener.onAdHidden(ad(DGAdType.Interstitial));
        listener.onAdHidden(ad(DGAdType.Interstitial));
        assertMessages("onInterstitialDismissed level_end AppLovin", "videoDismiss 2",
                "onInterstitialDismissed level_end AppLovin");

        // A rewarded close clears the flag: the next interstitial sends no code
        activity.setWillShowRewardInterstitial(true);
        // The flag was set again, yet the rewarded close reports 0, not 2.
        listener.onAdHidden(ad(DGAdType.RewardedVideo));
        listener.onAdHidden(ad(DGAdType.Interstitial));
        assertMessages("onRewardedVideoDismissed level_end AppLovin", "videoDismiss 0",
                "onInterstitialDismissed level_end AppLovin");
    }
}
