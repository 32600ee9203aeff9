package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.garteno.barometerplus.ExitInterceptingRunner;
import com.garteno.barometerplus.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Locale;

import app.core.LicenseVerifier;
import app.core.MarkerTouchListener;
import app.core.StringDecoder;

/** Main screen, jobs J1-J9: each test starts behind the refused signature check (exit recorded). */
@RunWith(ExitInterceptingRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private Sensor pressureSensor;

    @Before
    public void setUp() {
        System.clearProperty(ExitInterceptingRunner.PROPERTY);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        pressureSensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(pressureSensor);
    }

    private void put(int key, boolean value) {
        prefs.edit().putBoolean(context.getString(key), value).commit();
    }

    private MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void feed(float hPa) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(pressureSensor).setValues(new float[]{hPa}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j1_signatureCheckRefusesTheBuild() {
        MainActivity activity = launch();
        assertNotEquals(1, LicenseVerifier.verifyFromHex(activity, StringDecoder.getTextB(), 1));
        assertTrue(activity.isFinishing());
        assertEquals("0", System.getProperty(ExitInterceptingRunner.PROPERTY));
    }

    @Test
    public void j2_readingsShowInTheChosenUnitAndTurnTheNeedle() {
        put(R.string.settings_key_show_intro, true);
        prefs.edit().putString("sett_pressure_units", "6").commit();
        MainActivity activity = launch();
        activity.binding.baroView.layout(0, 0, 400, 400);
        feed(1013.25f);
        assertTrue(activity.binding.pressureText.getText().toString().startsWith("1013.25 hPa"));
        assertEquals((1013.25f - 980) * 3 + 270, activity.binding.baroView.pressureAngle, 0.01f);
        prefs.edit().putString("sett_pressure_units", "1").commit();
        feed(1000f);
        // 1000 hPa x 0.0295300 = 29.530 inHg
        assertTrue(activity.binding.pressureText.getText().toString().startsWith("29.530 inHg"));
    }

    @Test
    public void j4_markerValueIsSavedOnPauseAndRestored() {
        put(R.string.settings_key_show_intro, true);
        put(R.string.settings_key_show_marker, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // straight down from the centre: 180 degrees, (180 - 239 + 360) / 10 = 30.1
        controller.get().zoomState.setSource(MarkerTouchListener.valueAt(0f, 10f));
        controller.pause();
        assertEquals(30.1f, launch().zoomState.getValue(), 0.001f);
    }

    @Test
    public void j7_drawerItemsStartTheirScreens() {
        put(R.string.settings_key_show_intro, true);
        MainActivity activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_settings, R.id.nav_notifications, R.id.nav_my_area, R.id.nav_history,
                R.id.nav_shop, R.id.nav_user_guide, R.id.nav_show_intro, R.id.nav_about};
        String[] screens = {"SettingActivity", "AlertActivity", "AreaActivity", "HistoryActivity",
                "RemoveAdsActivity", "WebViewActivity", "DefaultIntroActivity", "AboutActivity"};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i], "com.garteno.barometerplus.view.impl." + screens[i],
                    started.getComponent().getClassName());
        }
        nav.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void j8_pauseStoresAReadingAndUpdatesTheWidget() {
        put(R.string.settings_key_show_intro, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        feed(1005f);
        // the clock starts near 0: let half the 30 minute interval pass since the (unset) last record
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(20));
        controller.pause();
        assertEquals(1005f, new app.core.AppSettings(context).getLastSavePressure(), 0.001f);
        Intent widget = shadowOf((android.app.Application) context).getBroadcastIntents().get(0);
        assertEquals(context.getString(R.string.update_widget_intent), widget.getAction());
        assertEquals(1005f, widget.getFloatExtra(".widget.BaroWidgetService.pressure", 0f), 0.001f);
    }

    @Test
    public void j9_firstRunSetsUnitDefaultsAndOpensTheIntroOnce() {
        Locale.setDefault(Locale.US);
        MainActivity first = launch();
        assertEquals("0", prefs.getString(context.getString(R.string.settings_key_temperature_units), null));
        assertEquals("1", prefs.getString(context.getString(R.string.settings_key_pressure_units), null));
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertNotNull(intro);
        assertEquals("com.garteno.barometerplus.view.impl.DefaultIntroActivity", intro.getComponent().getClassName());
        put(R.string.settings_key_show_intro, true);
        MainActivity second = launch();
        // the second start may ask for the location permission, but opens no intro
        for (Intent next; (next = shadowOf(second).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }
}
