/*
 * Tests BaseStrategy's ad cache through an anonymous subclass whose pause, resume and showAd do
 * nothing. The tests cover the platform and grade bit masks, DGAdUtil's mapping from network names
 * to platforms, counting and readiness filtered by masks (null meaning any), price order in
 * fetchShowAd, spent and removed entries, the bidding list, and the retry interval table.
 * isDebugUseOneMinute is set in the shared debug settings by one test and removed in tearDown.
 */
package com.melteno.googlead.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melteno.googlead.common.utils.DGAdUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseStrategyTest {
    /**
     * JUnit creates a new test instance per method, so each test starts with an empty cache.
     */
    private final BaseStrategy<String> strategy = new BaseStrategy<String>() {
        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public boolean showAd(String token, Long adPlatform) {
            return false;
        }
    };

    /**
     * Builds an unused entry with the given name, grade and platform. price is passed in two
     * argument positions and the remaining arguments are fixed.
     */
    private static BaseStrategy.AdCacheData<String> ad(String name, DGAdGrade grade, DGAdPlatform platform, double price) {
        return new BaseStrategy.AdCacheData<>(name, grade, platform, false, price, DGAdMedian.Max, 1.0, price);
    }

    @After
    public void tearDown() {
        DataTransferStation.INSTANCE.getDebugSettings().remove("isDebugUseOneMinute");
    }

    @Test
    public void platformAndGradeMasks() {
        // Masks are ORs of enum values, and isHit tests whether a value's bit is in the mask.
        long admobAndFacebook = DGAdPlatform.Admob.getValue() | DGAdPlatform.Facebook.getValue();
        assertTrue(DGAdPlatform.Facebook.isHit(admobAndFacebook));
        assertFalse(DGAdPlatform.AppLovin.isHit(admobAndFacebook));
        // Unknown is not hit even by -1L, whose bits are all set.
        assertFalse(DGAdPlatform.Unknown.isHit(-1L));
        long highOrMiddle = DGAdGrade.High.getValue() | DGAdGrade.Middle.getValue();
        assertTrue(DGAdGrade.Middle.isHit(highOrMiddle));
        assertFalse(DGAdGrade.Low.isHit(highOrMiddle));
        assertTrue(DGAdGrade.Companion.isHighOrMiddle(DGAdGrade.High));
        assertFalse(DGAdGrade.Companion.isHighOrMiddle(DGAdGrade.Low));

        // network names as the SDKs report them
        assertEquals(DGAdPlatform.Admob, DGAdUtil.INSTANCE.stringToPlatform("adsense"));
        assertEquals(DGAdPlatform.GoogleAdManager, DGAdUtil.INSTANCE.stringToPlatform("Google Ad Manager"));
        assertEquals(DGAdPlatform.Facebook, DGAdUtil.INSTANCE.stringToPlatform("Meta Audience Network"));
        assertEquals(DGAdPlatform.Unknown, DGAdUtil.INSTANCE.stringToPlatform(null));

        strategy.pushAd(ad("high admob", DGAdGrade.High, DGAdPlatform.Admob, 5.0));
        strategy.pushAd(ad("low facebook", DGAdGrade.Low, DGAdPlatform.Facebook, 1.0));
        strategy.pushBiddingAd(ad("middle applovin", DGAdGrade.Middle, DGAdPlatform.AppLovin, 0.0));
        // Bidding entries count too: two normal entries plus one bidding entry make 3.
        assertEquals(3, strategy.countAd(null, null));
        // High or middle matches the high Admob entry and the middle AppLovin entry, giving 2.
        assertEquals(2, strategy.countAd(highOrMiddle, null));
        // Adding the Admob-or-Facebook platform mask leaves only the high Admob entry, giving 1.
        assertEquals(1, strategy.countAd(highOrMiddle, admobAndFacebook));
        // The only AppLovin entry is middle grade, so low grade with AppLovin finds nothing.
        assertFalse(strategy.isAdReady(DGAdGrade.Low.getValue(), DGAdPlatform.AppLovin.getValue()));
        // The low Facebook entry matches low grade with the Admob-or-Facebook mask.
        assertTrue(strategy.isAdReady(DGAdGrade.Low.getValue(), admobAndFacebook));
    }

    @Test
    public void cacheOrderedByPriceAndSpentEntriesLeaveIt() {
        BaseStrategy.AdCacheData<String> first = ad("first", DGAdGrade.Low, DGAdPlatform.Admob, 2.0);
        BaseStrategy.AdCacheData<String> best = ad("best", DGAdGrade.High, DGAdPlatform.Facebook, 3.0);
        BaseStrategy.AdCacheData<String> tie = ad("tie", DGAdGrade.Low, DGAdPlatform.Admob, 2.0);
        strategy.pushAd(first);
        strategy.pushAd(best);
        strategy.pushAd(tie);
        // The 3.0 entry outranks the two 2.0 entries.
        assertSame(best, strategy.fetchShowAd(null));
        // fetching does not remove
        assertEquals(3, strategy.getAdCacheList().size());
        // Filtered to Admob, first and tie are both at 2.0; first wins because it was pushed
        // earlier.
        assertSame(first, strategy.fetchShowAd(DGAdPlatform.Admob.getValue()));

        // an entry handed to show is spent: neither picked nor counted
        best.setUsed(true);
        // With best spent, the top unspent entry is first again.
        assertSame(first, strategy.fetchShowAd(null));
        // The spent entry no longer counts, leaving 2 of 3.
        assertEquals(2, strategy.countAd(null, null));
        // removeAd drops the entry by name, so tie becomes the pick.
        strategy.removeAd("first");
        assertSame(tie, strategy.fetchShowAd(null));

        // bidding entries keep their order and compete in getBestStrategy once priced
        BaseStrategy.AdCacheData<String> bidding = ad("bidding", DGAdGrade.Unknown, DGAdPlatform.Admob, 0.0);
        strategy.pushBiddingAd(bidding);
        assertFalse(strategy.isBiddingEmpty());
        // At a sort price of 0.0 the bidding entry loses to tie at 2.0. At 4.0 it beats every
        // unspent normal entry.
        assertSame(tie, strategy.getBestStrategy(null));
        bidding.setSortPrice(4.0);
        assertSame(bidding, strategy.getBestStrategy(null));
        assertSame(bidding, strategy.fetchBiddingShowAd(null));
        // The bidding entry is Admob, so a Facebook filter finds none.
        assertNull(strategy.fetchBiddingShowAd(DGAdPlatform.Facebook.getValue()));
        strategy.removeBiddingAd("bidding");
        assertTrue(strategy.isBiddingEmpty());

        // Disabling empties the cache and clears the load timer.
        strategy.disableAd();
        assertEquals(0, strategy.countAd(null, null));
        assertNull(strategy.getDgAdTimer());
    }

    @Test
    public void retryIntervalClampsToTheLastEntry() {
        long[] intervals = {5000L, 10000L, 30000L};
        // Index 0 and 1 read their own slots; 7 is past the end and takes the last entry, 30000.
        assertEquals(5000L, strategy.fetchTime(0, intervals));
        assertEquals(10000L, strategy.fetchTime(1, intervals));
        assertEquals(30000L, strategy.fetchTime(7, intervals));
        // The one-minute debug switch replaces the table with 60000 for any index.
        DataTransferStation.INSTANCE.getDebugSettings().set("isDebugUseOneMinute", true);
        assertEquals(60000L, strategy.fetchTime(0, intervals));
    }
}
