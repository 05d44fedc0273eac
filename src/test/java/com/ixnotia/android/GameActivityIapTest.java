/*
 * Tests purchases through a started activity and the billing client's static state. Results are
 * read from the engine messages and the crash-reporting custom keys, both cleared in setUp before
 * the start. So the messages still include the start's own setup report. A purchase is expected to
 * fail unless details for that product were queried first. tearDown resets, through reflection,
 * the static billing flags, the owned collection and the ad types disabled by a no-ads purchase,
 * because these statics outlast the activity.
 */
package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.bigcake.android.numberbubble.AppActivity;
import com.bigcake.android.numberbubble.GameApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melteno.billing.UnityIap;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.unity.iap.UnityIapImpl;

import org.cocos2dx.lib.Cocos2dxEngine;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// The game's in-app purchases through the started app and the billing stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, instrumentedPackages = "com.bigcake.android.numberbubble")
public class GameActivityIapTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The custom keys map belongs to the process-wide Crashlytics instance, hence the clear in
     * setUp.
     */
    private final Map<String, String> keys = FirebaseCrashlytics.getInstance().customKeys;
    /**
     * The billing implementation used for all purchase and query calls in a test.
     */
    private final UnityIapImpl iap = UnityIap.getInstance().getImpl();
    private ActivityController<AppActivity> controller;
    private GameActivity activity;

    @Before
    public void setUp() {
        // The start reads the country, so it is set before the activity is built.
        System.setProperty("stub.country", "US");
        keys.clear();
        Cocos2dxEngine.messages.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        System.clearProperty("stub.country");
        System.clearProperty("stub.billing.skus");
        // The paid test sets this flag to true; resetting it puts later tests back on the declined
        // path that the failure test expects.
        setStatic(BillingClient.class, "sPaid", false);
        ((Collection<?>) field(BillingClient.class, "sOwned").get(null)).clear();
        ((Collection<?>) field(DGAdMediationManager.class, "disabledTypes").get(DGAdMediationManager.INSTANCE)).clear();
    }

    /**
     * Looks up a declared field and makes it accessible so private statics can be read and
     * written.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    // The argument of the last message of that name
    private static String lastArgs(String method) {
        // Runs a second of posted work so the messages from the last call are recorded before the
        // scan.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String found = null;
        // The whole list is scanned so the last match wins; the result is null when no message has
        // that name followed by a space.
        for (String message : Cocos2dxEngine.messages) {
            if (message.startsWith(method + " ")) {
                // Example: for the message "onIabSetupFinished true" and method
                // onIabSetupFinished, the cut skips the name and its space, leaving "true".
                found = message.substring(method.length() + 1);
            }
        }
        return found;
    }

    @Test
    public void setupReportsToTheGame() {
        assertEquals("true", lastArgs("onIabSetupFinished"));
        assertEquals("true", keys.get("iap_init_finish"));
        assertFalse(UnityIap.isIAPNoAD());
    }

    @Test
    public void priceMapKeepsTheLastPriceOfARepeatedSku() throws Exception {
        // Three entries, with noads listed twice at different prices.
        File skus = folder.newFile("skus.json");
        Files.write(skus.toPath(), ("[{\"productId\":\"noads\",\"type\":\"inapp\",\"price\":\"$2.99\"},"
                + "{\"productId\":\"coins_100\",\"type\":\"inapp\",\"price\":\"$0.99\"},"
                + "{\"productId\":\"noads\",\"type\":\"inapp\",\"price\":\"$3.49\"}]").getBytes("UTF-8"));
        System.setProperty("stub.billing.skus", skus.getPath());

        iap.querySkuDetails(new String[]{"noads", "coins_100"});
        // The success message's argument is a JSON object mapping product id to price.
        JSONObject prices = new JSONObject(lastArgs("onProductValidateSucceeded"));
        // Only two keys: the second noads entry replaces the first instead of adding one, leaving
        // $3.49.
        assertEquals(2, prices.length());
        assertEquals("$3.49", prices.getString("noads"));
        assertEquals("$0.99", prices.getString("coins_100"));
        // The key holds 3, matching the three entries read, not the two prices kept.
        assertEquals("3", keys.get("iap_query_sku_detail"));
    }

    @Test
    public void failedPurchaseReachesTheGameAndTheCrashKeys() {
        // No query has run for this product, so the purchase fails and the error names the missing
        // details.
        iap.purchase("gems_500");
        assertEquals("gems_500", lastArgs("onProductPurchaseFailed"));
        assertEquals("SKU details not queried: gems_500", keys.get("iap_purchase_fail_error"));

        iap.querySkuDetails(new String[]{"noads"});
        // Lets the query's result arrive before the purchase so the product's details are known.
        ShadowLooper.idleMainLooper();
        // With sPaid left false, this queried purchase starts and is then declined; both the start
        // key and the failure key hold the product id.
        iap.purchase("noads");
        assertEquals("noads", lastArgs("onProductPurchaseFailed"));
        assertEquals("noads", keys.get("iap_purchase_start"));
        assertEquals("noads", keys.get("iap_purchase_fail"));
        assertEquals("Payment declined: this store takes no payment", keys.get("iap_purchase_fail_error"));
        // A failed purchase leaves the no-ads state off.
        assertFalse(UnityIap.isIAPNoAD());
    }

    @Test
    public void paidNoAdsPurchaseHidesAndDisablesTheBanner() throws Exception {
        // Set before the purchase so the store accepts payment for it.
        setStatic(BillingClient.class, "sPaid", true);
        // The banner is the first child of the first child of the content view.
        View banner = ((ViewGroup) activity.getContentView().getChildAt(0)).getChildAt(0);
        activity.showBanner("home", true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Before the purchase, the banner is shown.
        assertEquals(View.VISIBLE, banner.getVisibility());

        iap.querySkuDetails(new String[]{"noads"});
        ShadowLooper.idleMainLooper();
        iap.purchase("noads");
        assertEquals("noads", new JSONObject(lastArgs("onProductPurchaseSucceeded")).getString("productId"));
        assertEquals("noads", keys.get("remove_banner_sku"));
        assertTrue(UnityIap.isIAPNoAD());
        // After the no-ads purchase, the banner is hidden and banner ads report not ready;
        // tearDown clears the disabled types again.
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Banner, null, null));
    }
}
