/*
 * Drives the purchase screen through Robolectric the way a user reaches it. Each test launches the
 * main activity, opens the shop from its menu, hands purchases in with
 * BillingClient.handPurchaseForTest and then reads the paid flags back through AppSettings. Before
 * every test, setUp clears the BillingManager singleton and writes true to the show-intro
 * preference, so each test starts with a fresh billing manager. The helpers idle the main looper
 * after building an activity, so posted callbacks have run before any assertion.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.garteno.barometerplus.ExitInterceptingRunner;
import com.garteno.barometerplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.AppSettings;
import app.core.BillingManager;

/** The purchase screen on the billing stand-in (answers unpaid), opened behind the refused signature check. */
@RunWith(ExitInterceptingRunner.class)
public class RemoveAdsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created once per test instance and only read through its getters, so the assertions see
     * whatever flags the handed purchases stored.
     */
    private final AppSettings settings = new AppSettings(context);

    @Before
    public void setUp() {
        // the singleton keeps the context of the test that made it
        BillingManager.instance = null;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_key_show_intro), true).commit();
    }

    private MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the callbacks posted while the activity was set up; without it, product
        // details and purchase results could still be pending.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the shop from the main screen's menu, as a user does. */
    private static ActivityController<RemoveAdsActivity> openShop(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.shop_menu);
        // The menu click only records the intent. The shop must be built by hand from that same
        // intent, which is why its target class is checked first.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RemoveAdsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RemoveAdsActivity> shopScreen = Robolectric.buildActivity(RemoveAdsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return shopScreen;
    }

    private boolean anyPaidFlag() {
        // True if any one of the four paid flags is set. The first test uses it to show that none
        // of the refused clicks stored a purchase.
        return settings.isLicensed() || settings.isPlatinumEdition() || settings.isPreInterval() || settings.isCustomRule();
    }

    @Test
    public void shopMenuOpensTheStoreWhereEveryPurchaseIsRefused() {
        MainActivity main = launchMain();
        ActivityController<RemoveAdsActivity> shopScreen = openShop(main);
        RemoveAdsActivity shop = shopScreen.get();
        // Four loaded product details show that the shop finished querying every product before
        // any button is pressed.
        assertEquals(4, shop.productDetails.size());
        Button[] buttons = {shop.button_purchase_all, shop.button_ads_free, shop.button_pre_interval,
                shop.button_purchase_unlimited_rules};
        for (Button button : buttons) {
            // Resetting before each click ensures that getTextOfLatestToast reports only the toast
            // raised by this button.
            ShadowToast.reset();
            button.performClick();
            // 3 = BILLING_UNAVAILABLE
            assertEquals(shop.getString(R.string.remove_ads_unavailable, 3), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(anyPaidFlag());
        // a purchase the store hands over is acknowledged, then its card is marked as owned
        BillingClient.handPurchaseForTest(shop, RemoveAdsActivity.PLATINUM);
        // The acknowledgement and the card update arrive as posted work, so the looper is idled
        // before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shop.priceTagPlatinum.getVisibility());
        assertFalse(shop.button_purchase_all.isEnabled());
        assertEquals(View.GONE, shop.priceTagAdsFree.getVisibility());
        // closing the shop leaves the main screen's billing connection: a later purchase still sets its flag
        shopScreen.pause().stop().destroy();
        // The purchase is handed to the main activity's context, because the shop has already been
        // destroyed.
        BillingClient.handPurchaseForTest(main, RemoveAdsActivity.PREMIUM);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isLicensed());
    }

    @Test
    public void onALaterStartTheShopConnectsOnItsOwn() {
        launchMain();
        // a new process within 12 hours: the main screen does not load purchases
        BillingManager.instance = null;
        MainActivity main = launchMain();
        RemoveAdsActivity shop = openShop(main).get();
        // Product details are present even though the main screen skipped loading purchases, which
        // shows that the shop made its own billing connection.
        assertEquals(4, shop.productDetails.size());
        BillingClient.handPurchaseForTest(shop, RemoveAdsActivity.PRE_INTERVAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isPreInterval());
    }

    @Test
    public void anAcknowledgedPurchaseSetsExactlyItsFlagOnTheMainScreen() {
        launchMain();
        // The product id is passed as a literal string with the application context. Afterwards,
        // only isPreInterval may turn true and the other three flags must stay false.
        BillingClient.handPurchaseForTest(context, "com.garteno.barometerplus.preinterval");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isPreInterval());
        assertFalse(settings.isLicensed() || settings.isPlatinumEdition() || settings.isCustomRule());
    }
}
