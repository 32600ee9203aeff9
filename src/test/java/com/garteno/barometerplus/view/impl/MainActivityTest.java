/*
 * Drives MainActivity under ExitInterceptingRunner, which records an exit code in a system
 * property instead of ending the process. setUp clears that property and registers a pressure
 * sensor, so readings can be pushed through the shadow SensorManager. launch builds and resumes a
 * new activity and idles the main looper, and feed and sense send one sensor event and idle again,
 * so the screen has updated before any assertion. Preferences and the intro flag are written
 * before launch because the activity reads them when it starts. The test using the local METAR
 * server clears RequestQueueManager and MetarService in finally, so later tests create them again.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.garteno.barometerplus.ExitInterceptingRunner;
import com.garteno.barometerplus.R;
import com.garteno.barometerplus.view.BaroView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Locale;

import app.core.AppSettings;
import app.core.HistoryFixtures;
import app.core.LicenseVerifier;
import app.core.MetarService;
import app.core.RequestQueueManager;
import app.core.StringDecoder;
import stubs.servers.MetarServer;

/** Main screen: each test starts behind the refused signature check (exit recorded). */
@RunWith(ExitInterceptingRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private Sensor pressureSensor;

    @Before
    public void setUp() {
        // Cleared so the check in signatureCheckRefusesTheBuild sees the value this launch
        // records, not one left from an earlier test.
        System.clearProperty(ExitInterceptingRunner.PROPERTY);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Registered before any launch, so the activity finds a pressure sensor to listen to.
        pressureSensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(pressureSensor);
    }

    /**
     * Stores a boolean under the key named by the string resource; commit writes synchronously,
     * before the next launch reads it.
     */
    private void put(int key, boolean value) {
        prefs.edit().putBoolean(context.getString(key), value).commit();
    }

    private MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idles once more so work posted during start-up has run before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void feed(float hPa) {
        sense(pressureSensor, hPa);
    }

    private void sense(Sensor sensor, float value) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Sends a one-value event to every registered listener of the sensor; the idle that
        // follows applies the UI updates it posted.
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{value}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signatureCheckRefusesTheBuild() {
        MainActivity activity = launch();
        // The test requires only that verifyFromHex, called with StringDecoder.getTextB() and 1,
        // returns something other than 1.
        assertNotEquals(1, LicenseVerifier.verifyFromHex(activity, StringDecoder.getTextB(), 1));
        assertTrue(activity.isFinishing());
        // The runner recorded exit code 0, which shows the refused check ended the app.
        assertEquals("0", System.getProperty(ExitInterceptingRunner.PROPERTY));
    }

    @Test
    public void readingsShowInTheChosenUnitAndTurnTheNeedle() {
        // Marking the intro as shown keeps the intro from starting over the main screen.
        put(R.string.settings_key_show_intro, true);
        // Unit "6" is the one shown as hPa.
        prefs.edit().putString("sett_pressure_units", "6").commit();
        MainActivity activity = launch();
        activity.binding.baroView.layout(0, 0, 400, 400);
        feed(1013.25f);
        assertTrue(activity.binding.pressureText.getText().toString().startsWith("1013.25 hPa"));
        // The needle angle is (p − 980) × 3 + 270, so 1013.25 hPa gives 33.25 × 3 + 270 = 369.75
        // degrees.
        assertEquals((1013.25f - 980) * 3 + 270, activity.binding.baroView.pressureAngle, 0.01f);
        // The unit is read again on the next reading, with no relaunch.
        prefs.edit().putString("sett_pressure_units", "1").commit();
        feed(1000f);
        // 1000 hPa x 0.0295300 = 29.530 inHg
        assertTrue(activity.binding.pressureText.getText().toString().startsWith("29.530 inHg"));
    }

    @Test
    public void withOnlyABarometerTheLineFollowsEachReadingAndGpsFixesReachIt() {
        put(R.string.settings_key_show_intro, true);
        // Altimeter unit "1" shows metres, and the 100 m elevation is the value each reading adds
        // to the buffer in pressure altitude mode.
        prefs.edit().putString(context.getString(R.string.settings_key_alimeter_units), "1")
                .putString(context.getString(R.string.settings_key_elevation), "100").commit();
        MainActivity activity = launch();
        // pressure altitude mode: 100 m a reading, averaged over a buffer of three that starts at 0
        feed(1000f);
        // The first reading fills one of three slots: (0 + 0 + 100) / 3 = 33.3 m.
        assertEquals("Altitude: 33.3 m", activity.binding.altitudeText.getText().toString());
        // After the second reading the buffer holds 0, 100 and 100, which average 66.7 m.
        feed(990f);
        assertEquals("Altitude: 66.7 m", activity.binding.altitudeText.getText().toString());
        // GPS mode: the 300 ms task shows the fix while readings come every 100 ms
        put(R.string.settings_key_altimeter_gps_setting, true);
        // GPS mode needs the fine location permission before the fix can reach the activity.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        feed(1000f);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setAltitude(250);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Four 100 ms steps with a reading after each span more than 300 ms, so the GPS task has
        // run at least once after the fix.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            feed(1000f);
        }
        // The line now shows the fix altitude of 250 m instead of the pressure altitude.
        assertEquals("Altitude: 250.0 m", activity.binding.altitudeText.getText().toString());
    }

    @Test
    public void altitudeLineAndRelativeAltitudeCalibration() {
        put(R.string.settings_key_show_intro, true);
        prefs.edit().putString(context.getString(R.string.settings_key_alimeter_units), "1")
                .putString(context.getString(R.string.settings_key_elevation), "100").commit();
        // A thermometer is registered before launch, so the altitude line also shows the
        // temperature and is redrawn on its readings.
        Sensor thermometer = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(thermometer);
        MainActivity activity = launch();
        activity.binding.baroView.layout(0, 0, 400, 400);
        feed(1000f);
        feed(1000f);
        feed(1000f); // the pressure altitude is the mean of the last three readings
        // the line is redrawn on temperature readings; pressure altitude mode (no fresh QNH): the
        // 100 m elevation gives 1000 / (1 - 100 x 0.0065 / 288.15)^5.2558 = 1011.94 hPa at sea level,
        // so 44330 x (1 - (1000 / 1011.94)^(1 / 5.255)) = 100.0 m; 20 degrees C show as 68.0 F
        sense(thermometer, 20f);
        assertEquals("100.0 m | 68.0 \u00b0F", activity.binding.altitudeText.getText().toString());
        // With relative altitude on, the line gains clickable icons for setting and resetting the
        // reference.
        put(R.string.settings_key_relative_altitude, true);
        feed(1000f);
        sense(thermometer, 20f);
        // Spans 0 to 99 cover the whole line; the first icon opens the calibration dialog and the
        // second sets the reference to the current pressure.
        ClickableSpan[] icons = ((Spanned) activity.binding.altitudeText.getText()).getSpans(0, 99, ClickableSpan.class);
        icons[0].onClick(activity.binding.altitudeText);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).getEditText().setText("100");
        // Entering 100 m and confirming stores the reference pressure checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "I am at 100 m": reference = 1000 / (1 - 100 x 0.0065 / 288.15)^5.2558 = 1011.94 hPa
        assertEquals(1011.94f, new app.core.AppSettings(context).getRelativeAltitudeRefPressure(), 0.01f);
        feed(1000f);
        sense(thermometer, 20f);
        // With a 1011.94 hPa reference and a 1000 hPa reading, the relative altitude is 100.0 m.
        assertTrue(activity.binding.altitudeText.getText().toString().startsWith("Altitude: 100.0 m "));
        icons[1].onClick(activity.binding.altitudeText);
        // The second icon takes the current 1000 hPa reading as the reference, so the next line
        // shows 0.0 m.
        assertEquals(1000f, new app.core.AppSettings(context).getRelativeAltitudeRefPressure(), 0f);
        feed(1000f);
        sense(thermometer, 20f);
        assertTrue(activity.binding.altitudeText.getText().toString().startsWith("Altitude: 0.0 m "));
    }

    @Test
    public void markerSwitchedOnInTheSettingsIsSetByATouchSavedOnPauseAndRestored() {
        put(R.string.settings_key_show_intro, true);
        ((android.preference.CheckBoxPreference) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findPreference(context.getString(R.string.settings_key_show_marker))).setChecked(true);
        // Checking the box in the settings screen writes the preference that the main screen reads
        // when it starts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BaroView gauge = controller.get().binding.baroView;
        // A 400x400 layout puts the centre at 200, 200, so a touch at 200, 210 lies straight below
        // it.
        gauge.layout(0, 0, 400, 400);
        // straight down from the centre: 180 degrees, (180 - 239 + 360) / 10 = 30.1
        gauge.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 200f, 210f, 0));
        assertEquals(30.1f, controller.get().markerValue.getValue(), 0.001f);
        // pause saves the marker value, and the new launch below reads it back.
        controller.pause();
        assertEquals(30.1f, launch().markerValue.getValue(), 0.001f);
    }

    @Test
    public void fallingAndRisingTrendsGiveTheirForecasts() throws Exception {
        put(R.string.settings_key_show_intro, true);
        // Readings stored 230 and 30 minutes ago give the trend its older points.
        HistoryFixtures.store(1002f, 230, null);
        HistoryFixtures.store(1001f, 30, null);
        MainActivity activity = launch();
        // (1001 + 1000) / 2 - 1002 = -1.5 hPa: falling; at 1000 hPa the falling table gives U or R,
        // both "Sun, Cloud, Rain" (icon 4)
        feedAndSettle(1000f);
        // Index 3 of forecastList holds the forecast icon number as a string.
        assertEquals("4", activity.forecastList.get(3));
        assertEquals(255, activity.binding.baroView.rainSunAlpha);
        assertTrue(activity.binding.pressureText.getText().toString().endsWith(" Falling slowly"));
        HistoryFixtures.store(1004f, 20, null);
        HistoryFixtures.store(1004f, 10, null);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
        // ends of two: (1004 + 1000) / 2 - (1002 + 1001) / 2 = +0.5: rising, G (overcast, 2) from
        // April to September, else I (rain, 3)
        feedAndSettle(1000f);
        // Calendar months start at 0, so 1 is added before comparing with the April to September
        // rule.
        int month = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
        assertEquals(month < 4 || month > 9 ? "3" : "2", activity.forecastList.get(3));
        assertTrue(activity.binding.pressureText.getText().toString().endsWith(" Rising slowly"));
    }

    /**
     * Feeds once, waits for the work that reading starts, then feeds again so the screen shows the
     * result of that work.
     */
    private void feedAndSettle(float hPa) throws Exception {
        feed(hPa);
        HistoryFixtures.settle();
        feed(hPa);
    }

    @Test
    public void stationQnhIsStoredAndShownAtSeaLevelAndAFarStationWarned() throws Exception {
        put(R.string.settings_key_show_intro, true);
        // With the altimeter setting on, readings are shown at sea level using the stored QNH.
        put(R.string.settings_key_altimeter_setting, true);
        prefs.edit().putString("sett_pressure_units", "6").commit();
        // The local METAR server answers the station requests; its address replaces the METAR host
        // preference.
        HttpServer server = MetarServer.start(0);
        prefs.edit().putString(context.getString(R.string.settings_key_metar_host),
                "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try {
            MainActivity activity = launch();
            locate(48.1, 11.5);
            // EDMO, 16 km away: the main screen takes its altimeter 30.05 inHg as the QNH, no warning
            waitFor(() -> "EDMO".equals(new AppSettings(context).getLastSaveQnhAirportCode()));
            // 30.05 inHg × 33.86388 hPa per inHg ≈ 1017.61 hPa, stored as the QNH string.
            assertEquals(30.05f * 33.86388f, Float.parseFloat(new AppSettings(context).getQnh()), 1e-3);
            assertFalse(farDialogShown());
            // a fresh QNH: 950 hPa lie 576.2 m below 1017.61 hPa, which at EDMO's 10 degrees C give
            // 950 x (1 - 3.745 / (3.745 + 283.15))^-5.257 = 1017.94 hPa at sea level
            feed(950f);
            assertTrue(activity.binding.pressureText.getText().toString().startsWith("1017.94 hPa"));
            // A second launch with a fix far from any station; the warning is recognised by its
            // cb_do_not_show checkbox.
            launch();
            locate(49.0, 12.5); // nearest is ETSI, 77 km away
            waitFor(this::farDialogShown);
        } finally {
            server.stop(0);
            // Stops the request queue and clears both singletons, so later tests build them again.
            RequestQueueManager.instance.queue.stop();
            RequestQueueManager.instance = null;
            MetarService.instance = null;
        }
    }

    /**
     * Simulates a GPS fix at the given coordinates with a current timestamp, which the activity
     * receives as its location.
     */
    private void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private boolean farDialogShown() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is showing and holds the do-not-show checkbox counts as the
        // far-station warning.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.cb_do_not_show) != null;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for up to 15 seconds, idling the main looper every 20 ms, because the station
        // reply arrives asynchronously.
        for (long end = System.nanoTime() + 15_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        put(R.string.settings_key_show_intro, true);
        MainActivity activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: each drawer id must start the activity at the
        // same index.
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
        // The privacy item starts an ACTION_VIEW intent instead of an app screen.
        nav.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void closingTheDrawerBringsBackTheBannerAndKeepsTheScreenOn() {
        put(R.string.settings_key_show_intro, true);
        put(R.string.settings_key_keep_screenon, true);
        // Ads are enabled before launch, so the banner exists and the drawer can hide and restore
        // it.
        new AppSettings(context).setAdsEnabled(true);
        MainActivity activity = launch();
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false turns off the animation, so the drawer opens and closes at once.
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        drawer.closeDrawer(androidx.core.view.GravityCompat.START, false);
        assertEquals(android.view.View.VISIBLE, activity.adView.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void chartMenuOpensTheGraphWhenADueInterstitialHasNoMode() throws Exception {
        put(R.string.settings_key_show_intro, true);
        MainActivity activity = launch();
        // interstitials on and due, neither "before" nor "back" chosen
        activity.showInterstitial = true;
        // An anonymous InterstitialAd whose show does nothing, so the chart menu goes down the
        // branch for a due interstitial with no mode.
        activity.interstitialAd = new com.google.android.gms.ads.interstitial.InterstitialAd() {
            @Override public void setFullScreenContentCallback(com.google.android.gms.ads.FullScreenContentCallback callback) { }
            @Override public void show(android.app.Activity activity) { }
        };
        shadowOf(activity).clickMenuItem(R.id.chart_menu);
        HistoryFixtures.settle();
        // The graph dialog still opens, so a due interstitial with no mode does not block it.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GRAPH_FRAGMENT_TAG"));
    }

    @Test
    public void pauseStoresAReadingAtTheCurrentTimeAndUpdatesTheWidget() throws Exception {
        put(R.string.settings_key_show_intro, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The reading arrives after setup and before pause, so pause has a pressure to store.
        feed(1005f);
        controller.pause();
        // pause saves 1005 hPa as the last pressure, stores a reading stamped near now and
        // broadcasts the widget update carrying that pressure.
        assertEquals(1005f, new app.core.AppSettings(context).getLastSavePressure(), 0.001f);
        app.core.PressureReading stored = (app.core.PressureReading) HistoryFixtures.storedReadings().get(0);
        assertEquals(1005f, stored.getPressure(), 0.001f);
        // The timestamp must be within one minute of now.
        assertEquals(java.time.Instant.now().toEpochMilli(), stored.getTimestamp(), 60_000);
        Intent widget = shadowOf((android.app.Application) context).getBroadcastIntents().get(0);
        assertEquals(context.getString(R.string.update_widget_intent), widget.getAction());
        assertEquals(1005f, widget.getFloatExtra(".widget.BaroWidgetService.pressure", 0f), 0.001f);
    }

    @Test
    public void firstRunSetsUnitDefaultsAndOpensTheIntroOnce() {
        // With the US default locale, the first run is expected to store temperature unit "0" and
        // pressure unit "1".
        Locale.setDefault(Locale.US);
        MainActivity first = launch();
        assertEquals("0", prefs.getString(context.getString(R.string.settings_key_temperature_units), null));
        assertEquals("1", prefs.getString(context.getString(R.string.settings_key_pressure_units), null));
        // The first start opens the intro screen.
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

    @Test
    public void neverShowOnTheNotificationRationaleKeepsOnlyThatOneAway() {
        put(R.string.settings_key_show_intro, true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Makes the system report that the notification permission rationale should be shown.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        MainActivity first = launch();
        assertEquals(5, first.rationaleView.getTag());
        // Choosing never-show on the rationale removes it from the next launch, which has no
        // rationale view.
        first.onNeverShowRationaleClick(first.rationaleView);
        assertNull(launch().rationaleView);
        // The location never-show flag stays false, so only the notification rationale was turned
        // off.
        assertFalse(new AppSettings(context).isNeverShowRationalLocation());
    }
}
