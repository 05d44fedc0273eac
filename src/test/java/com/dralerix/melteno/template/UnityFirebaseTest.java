/*
 * Checks two revenue paths of UnityFirebase against the events the analytics object records. In
 * the impression path, revenue is added to a stored Total_Revenue float and no event is logged
 * while the sum stays below a cent. Once it gets there, the impression, a total revenue event and
 * the caller's copy event go out together and the total is reset to 0. In the split path,
 * per-impression revenue is derived from the eCPM, a stored carry is added, and 0.02 events are
 * sent while the remainder is carried or sent. setUp rebuilds the app context and clears the
 * recorded events.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityFirebaseTest {

    /**
     * This is both the UserPrefs key for the split carry and the name every split event is logged
     * under, as names() shows.
     */
    private static final String SPLIT = "Total_Ads_Revenue_001split002";

    private FirebaseAnalytics analytics;

    @Before
    public void setUp() {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, null, null));
        analytics = UnityFirebase.getInstance().getFirebaseAnalytics();
        // The analytics object is shared, so events left by an earlier test would shift the
        // indexes that value() reads.
        analytics.events.clear();
    }

    /**
     * Builds an interstitial ad with a fixed platform, mediation and currency; only revenue and
     * eCPM change between tests.
     */
    private static DGAdInfo ad(double revenue, double ecpm) {
        DGAdInfo ad = new DGAdInfo();
        ad.setPlatform(DGAdPlatform.Admob);
        ad.setAdType(DGAdType.Interstitial);
        ad.setAdMedian(DGAdMedian.Max);
        ad.setCurrency("USD");
        ad.setRevenue(revenue);
        ad.setEcpm(ecpm);
        return ad;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : analytics.events) {
            names.add(event.first);
        }
        return names;
    }

    /**
     * Reads the VALUE parameter of the event at that position in log order.
     */
    private double value(int index) {
        return analytics.events.get(index).second.getDouble(FirebaseAnalytics.Param.VALUE);
    }

    @Test
    public void impressionRevenueAccumulatesUntilACent() {
        // Revenue 0.004 per impression: after two calls the stored total is 0.008, below a cent,
        // so nothing is logged yet.
        DGAdInfo ad = ad(0.004, 4);
        UnityFirebase.logAdImpressionEvent(ad, "copy_event");
        UnityFirebase.logAdImpressionEvent(ad, "copy_event");
        assertEquals(0.008f, UserPrefs.getFloatForKey("Total_Revenue", -1), 1e-6);
        assertTrue(analytics.events.isEmpty());

        // The third call lifts the total to 0.012. All three events go out in this order, 0.012 is
        // the impression's value, and the stored total drops back to 0.
        UnityFirebase.logAdImpressionEvent(ad, "copy_event");
        assertEquals(List.of(FirebaseAnalytics.Event.AD_IMPRESSION, "Total_Ads_Revenue_001", "copy_event"), names());
        assertEquals(0.012, value(0), 1e-6);
        assertEquals("interstitial", analytics.events.get(0).second.getString("ad_format"));
        assertEquals("max", analytics.events.get(0).second.getString("ad_mediation"));
        assertEquals(0f, UserPrefs.getFloatForKey("Total_Revenue", -1), 0);
    }

    @Test
    public void revenueSplitsIntoTwoCentEventsWithCarry() {
        // eCPM 45 gives 0.045; with a carry of 0.004 that is two 0.02 events and 0.009 carried.
        UserPrefs.setDoubleForKey(SPLIT, 0.004);
        // The revenue argument is 0, so the split here comes from the eCPM alone.
        UnityFirebase.logAdRevenuesSplitEvent(ad(0, 45));
        assertEquals(List.of(SPLIT, SPLIT), names());
        assertEquals(0.02, value(1), 1e-12);
        assertEquals(0.009, UserPrefs.getDoubleForKey(SPLIT, -1), 1e-12);

        // eCPM 55 with no carry: two 0.02 events, and the remainder 0.015 is sent on its own.
        analytics.events.clear();
        // Reset explicitly because the call above left 0.009 stored.
        UserPrefs.setDoubleForKey(SPLIT, 0);
        UnityFirebase.logAdRevenuesSplitEvent(ad(0, 55));
        assertEquals(List.of(SPLIT, SPLIT, SPLIT), names());
        assertEquals(0.015, value(2), 1e-12);
        // Once the remainder has been sent, nothing is left carried.
        assertEquals(0, UserPrefs.getDoubleForKey(SPLIT, -1), 0);
    }
}
