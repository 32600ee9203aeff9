/*
 * Robolectric tests that launch MainActivity with a shadow pressure sensor and check the ad banner
 * and the ads flag in AppSettings. The first test enables ads, then hands a premium purchase to
 * the billing test hook. It checks that the banner hides on the running screen and is never built
 * on a new launch. The second test inserts stored readings at chosen ages and feeds one sensor
 * event, then waits for the screen's four-hour check before reading the flag.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.garteno.barometerplus.ExitInterceptingRunner;
import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import app.core.AppSettings;
import app.core.BillingManager;
import app.core.PressureReading;

/** The banner and the ads flag on the main screen (behind the refused signature check). */
@RunWith(ExitInterceptingRunner.class)
public class AdsGateTest {

    private static final long HOUR = 3600000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppSettings settings = new AppSettings(context);
    private Sensor pressureSensor;

    @Before
    public void setUp() {
        // The static billing instance is cleared so each launch builds a new one instead of
        // keeping another test's purchase state.
        BillingManager.instance = null;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_key_show_intro), true).commit();
        // A fresh sensor is registered before every launch, and the second test drives the screen
        // through it.
        pressureSensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(pressureSensor);
    }

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void bannerIsShownAndLoadedOnlyWithoutAPaidFlag() {
        settings.setAdsEnabled(true);
        MainActivity free = launch();
        View box = free.findViewById(R.id.admobView);
        assertEquals(View.VISIBLE, box.getVisibility());
        // showAdView built the banner and asked it to load before putting it in the container
        assertSame(box, free.adView.getParent());

        // A purchase of the premium product arrives through the billing test hook, and idling
        // delivers its callback to the running screen.
        BillingClient.handPurchaseForTest(context, "com.garteno.barometerplus.premium");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isLicensed());
        assertEquals(View.GONE, box.getVisibility());
        // A fresh launch after the purchase hides the box and never creates adView.
        MainActivity paid = launch();
        assertEquals(View.GONE, paid.findViewById(R.id.admobView).getVisibility());
        assertNull(paid.adView);
    }

    private void insert(long timeCreated) throws Exception {
        AppDatabase db = AppDatabase.getInstance(context);
        // get() blocks until the write executor has stored the row, so the screen's later query
        // sees it.
        AppDatabase.databaseWriteExecutor.submit(
                () -> db.historyDao().insert(new PressureReading(1010f, timeCreated, timeCreated))).get();
    }

    /** Feeds a reading and waits until the screen's look at the last 4 hours has run. */
    private void feedAndWait(MainActivity main) throws InterruptedException {
        // A new list is put in as forecastList, and lastForecastTime is reset to 0 so the next
        // reading runs the check again. The check has finished when the screen replaces that list.
        List<Object> pending = new ArrayList<>();
        main.forecastList = pending;
        main.lastForecastTime = 0;
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(pressureSensor).setValues(new float[]{1010f}).build());
        // Polls at most 200 × 25 ms = 5 s.
        for (int i = 0; i < 200 && main.forecastList == pending; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(main.forecastList != pending);
    }

    @Test
    public void adsFlagSwitchesOnOnceEnoughReadingsInTheLastFourHours() throws Exception {
        long now = System.currentTimeMillis();
        // Of the readings at 5 h and 1 h, only the 1 h one lies in the last four hours, which is
        // not enough to turn the flag on.
        insert(now - 5 * HOUR);
        insert(now - HOUR);
        MainActivity main = launch();
        feedAndWait(main);
        assertFalse(settings.isAdsEnabled());
        // A 2 h reading makes two in the window, and the flag switches on.
        insert(now - 2 * HOUR);
        feedAndWait(main);
        assertTrue(settings.isAdsEnabled());
    }
}
