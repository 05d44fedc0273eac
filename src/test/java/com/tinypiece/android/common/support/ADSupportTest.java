/*
 * Robolectric tests of ADSupport. The first checks that platformMask turns a list of network names
 * into a bit mask of DGAdPlatform values. The second checks that a Banner disabled on the shared
 * DGAdMediationManager before initAd stays disabled once a tactic is installed. RecordingTactic
 * logs the calls ADSupport forwards to it, so the test can compare the exact order. The After hook
 * clears the singleton's private disabledTypes collection through reflection, because anything
 * left on DGAdMediationManager.INSTANCE would carry into the next test.
 */
package com.tinypiece.android.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdSettingsBuilder;
import com.melteno.googlead.common.model.DGAdType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ADSupportTest {
    /** A tactic that records the calls the app makes on it. */
    static class RecordingTactic extends DGAdManager {
        final List<String> calls = new ArrayList<>();

        public void init(Activity activity) { calls.add("init"); }
        public int countAd(DGAdType adType, Long adGrade, Long adPlatform) { return 0; }
        public int countAd(DGAdType adType, DGAdMedian dgAdMedian) { return 0; }
        public void disableAd(DGAdType adType) { calls.add("disableAd " + adType); }
        public void hideBanner() { calls.add("hideBanner"); }
        /**
         * Every type reports ready here, so a false answer from the manager can only come from its
         * own disabled state.
         */
        public boolean isAdReady(DGAdType adType, Long adGrade, Long adPlatform) { return true; }
        public void pause() { }
        public void resume() { }
        public void setBannerPosition(boolean isTop) { }
        public void showAd(String token, DGAdType adType, Long adPlatform) { calls.add("showAd " + token + " " + adType + " " + adPlatform); }
    }

    @After
    public void forgetDisabledTypes() throws Exception {
        Field disabled = DGAdMediationManager.class.getDeclaredField("disabledTypes");
        disabled.setAccessible(true);
        ((Collection<?>) disabled.get(DGAdMediationManager.INSTANCE)).clear();
    }

    @Test
    public void platformNamesBecomeAMask() {
        // The expected value is the OR of both platforms. To pass, the comma-separated parts must
        // be trimmed and matched without regard to case ("facebook").
        assertEquals(Long.valueOf(DGAdPlatform.Admob.getValue() | DGAdPlatform.Facebook.getValue()),
                ADSupport.platformMask("Admob, facebook"));
        // A "|" also separates names, a name with spaces still matches GoogleAdManager, and an
        // unknown name is dropped rather than failing the whole mask.
        assertEquals(Long.valueOf(DGAdPlatform.GoogleAdManager.getValue()), ADSupport.platformMask("Google Ad Manager|nosuchnetwork"));
        // Blank input gives null, not a mask of 0.
        assertNull(ADSupport.platformMask(" "));
    }

    @Test
    public void bannerDisabledBeforeATacticExistsStaysDisabled() {
        DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
        RecordingTactic tactic = new RecordingTactic();
        ADSupport ads = ADSupport.getInstance();
        ads.initAd(Robolectric.buildActivity(Activity.class).get(), tactic, new DGAdSettingsBuilder().build());

        // The expected call list holds no banner entry, so this request must not reach the tactic
        // while Banner is disabled.
        ads.showBanner("home", true);
        // The expected entry records Interstitial with platform 1, not the 7 passed here.
        ads.showAdWithPlatforms("level_end", "admob", 7);
        assertFalse(DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Banner, null, null));
        assertTrue(ads.isRewardVideoReady());
        // "disableAd Banner" comes right after "init", so the disable made before the tactic
        // existed is replayed onto it.
        assertEquals(Arrays.asList("init", "disableAd Banner", "showAd level_end Interstitial 1"), tactic.calls);
    }
}
