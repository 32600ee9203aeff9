/*
 * Exercises SettingActivity under Robolectric, checking what each preference change stores and
 * what it triggers. setUp clears the static WorkManagerImpl instances by reflection, drops the
 * ConsentManager singleton and switches auto QNH off, so every launch starts from the current
 * application. Tests change values through the preference objects and then inspect stored strings,
 * summaries, toasts, dialogs, started and stopped services, and which preferences exist. The
 * import and export tests call BarometerUtils tasks on a worker thread through inBackground and
 * read the history through HistoryFixtures.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;

import androidx.work.impl.WorkManagerImpl;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.history.HistoryService;
import com.google.android.ump.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.HistoryFixtures;
import app.core.PressureReading;
import app.core.ConsentManager;

/** The settings screen's preferences and their effects; the rule that picks its preference file. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setUp to the default shared preferences, which the tests write before a launch
     * and read back afterwards.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // WorkManager and the consent manager keep instances of an earlier test's application
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            // The fields are private statics, so they are looked up with getDeclaredField, made
            // accessible and set with a null target.
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ConsentManager.instance = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // no QNH work is queued by these tests
        prefs.edit().putBoolean(context.getString(R.string.settings_key_qnh_auto), false).commit();
    }

    private SettingActivity launch() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Turns a string resource id into the preference key, the form that findPreference and the
     * shared preferences expect.
     */
    private String key(int id) {
        return context.getString(id);
    }

    @Test
    public void unitAndOffsetAreStoredWithTheirSummaries() {
        SettingActivity activity = launch();
        ListPreference unit = (ListPreference) activity.findPreference(key(R.string.settings_key_pressure_units));
        // "1" is an entry value, and the summary shows the matching entry, "inHg", instead of the
        // raw value.
        unit.setValue("1");
        assertEquals("inHg", unit.getSummary().toString());
        assertEquals("1", new AppSettings(context).getPressureUnits());

        EditTextPreference offset = (EditTextPreference) activity.findPreference(key(R.string.settings_key_offset_values_pressure));
        offset.setText("2.5");
        // The summary starts with a left-to-right mark, then the sign, two decimals and "mb", so
        // 2.5 becomes "+2.50 mb".
        assertEquals("\u200E+2.50 mb", offset.getSummary().toString());
        assertEquals(2.5f, new AppSettings(context).getOffsetValuesPressure(), 0.0001f);
        // outside -1000..1000: set back to 0 with a hint
        offset.setText("1500");
        // The rejected 1500 is replaced by the string "0" in the stored preferences, not just in
        // the field.
        assertEquals("0", prefs.getString(key(R.string.settings_key_offset_values_pressure), null));
        assertEquals(context.getString(R.string.choose_valid_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackingSwitchStartsAndStopsTheRecordingService() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        CheckBoxPreference tracking = (CheckBoxPreference) controller.get().findPreference(key(R.string.settings_key_pressure_track));
        tracking.setChecked(true);
        // The started service is read only after pause(), the point at which the test expects the
        // tracking change to have been acted on.
        controller.pause();
        Intent started = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(HistoryService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.garteno.barometerplus.get_barometer_data", started.getAction());

        // A running foreground HistoryService is registered with the shadow ActivityManager, so
        // that switching tracking off finds a service to stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, HistoryService.class);
        running.foreground = true;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Resuming before the second change lets the following pause() act on the switch-off.
        controller.resume();
        tracking.setChecked(false);
        controller.pause();
        Intent stopped = shadowOf((android.app.Application) context).getNextStoppedService();
        assertEquals(HistoryService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void shortIntervalWithoutPurchaseOpensTheUnlockWarning() {
        SettingActivity activity = launch();
        ((ListPreference) activity.findPreference(key(R.string.settings_key_pressure_track_interval))).setValue("5");
        // Without the short-interval purchase, the chosen "5" is not kept, and the stored interval
        // reads "30" instead.
        assertEquals("30", prefs.getString(key(R.string.settings_key_pressure_track_interval), null));
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.pre_interval_name), shadowOf(warning).getTitle().toString());
        // The neutral button of the warning leads to the purchase screen. Idling lets the posted
        // start run before the started activity is read.
        warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoveAdsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // with the short-interval purchase the choice stays
        new AppSettings(context).setPreInterval(true);
        ((ListPreference) activity.findPreference(key(R.string.settings_key_pressure_track_interval))).setValue("10");
        assertEquals("10", prefs.getString(key(R.string.settings_key_pressure_track_interval), null));
    }

    /** Database export: the copied file holds the stored readings. Database or CSV import of a file that cannot be opened leaves them in place. */
    @Test
    public void databaseExportHoldsTheReadingsAndAFailedImportKeepsThem() throws Exception {
        HistoryFixtures.store(1000f, 10, null);
        BarometerUtils utils = new BarometerUtils(context, HistoryFixtures.statistics(), new AppSettings(context));
        // The tasks are given a launched SettingActivity as their activity before any of them
        // runs.
        utils.activity = launch();
        File export = new File(context.getCacheDir(), "export.db");
        // exportDatabase is called directly on a worker thread, not through task execution.
        // assertEquals compares the returned object with Boolean true.
        assertEquals(true, inBackground(() -> utils.new ExportDatabaseTask().exportDatabase(Uri.fromFile(export))));
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(export.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = copy.rawQuery("SELECT result FROM history", null)) {
            assertEquals(true, rows.moveToFirst());
            assertEquals(1000f, rows.getFloat(0), 0f);
        }

        Uri missing = Uri.fromFile(new File(context.getCacheDir(), "missing/history.db"));
        assertEquals(false, inBackground(() -> utils.new ImportDatabaseTask().importDatabase(missing)));
        Uri missingCsv = Uri.fromFile(new File(context.getCacheDir(), "missing/history.csv"));
        assertEquals(false, inBackground(() -> utils.new ImportCsvTask().importCsv(missingCsv)));
        assertEquals(1, HistoryFixtures.storedReadings().size());
    }

    /** CSV import: the file's rows replace the stored readings. */
    @Test
    public void csvImportReplacesTheReadingsWithTheFilesRows() throws Exception {
        HistoryFixtures.store(1000f, 10, null);
        BarometerUtils utils = new BarometerUtils(context, HistoryFixtures.statistics(), new AppSettings(context));
        utils.activity = launch();
        // Formatted with the app's own date-time pattern under Locale.US, so the import can read
        // the timestamp back.
        String when = new SimpleDateFormat(BarometerUtils.getDateTimeFormat(context).toPattern(), Locale.US).format(new Date());
        File csv = new File(context.getCacheDir(), "history.csv");
        // A quoted header plus one quoted row. After the import, the store holds exactly one
        // reading of 1012.5 in place of the 1000 stored before.
        Files.write(csv.toPath(), ("\"No\",\"Date\",\"Result\"\n\"0\",\"" + when + "\",\"1012.5\"\n").getBytes());
        assertEquals(true, inBackground(() -> utils.new ImportCsvTask().importCsv(Uri.fromFile(csv))));
        HistoryFixtures.settle();
        List<?> readings = HistoryFixtures.storedReadings();
        assertEquals(1, readings.size());
        assertEquals(1012.5f, ((PressureReading) readings.get(0)).getPressure(), 0f);
    }

    private static Object inBackground(Callable<Object> task) throws Exception {
        // Each call uses a new single-thread executor and blocks on get(). An exception thrown by
        // the task surfaces as an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    @Test
    public void turningRelativeAltitudeOffKeepsQnhOffWhileTheGpsAltimeterIsOn() {
        // Both switches are stored before launch, so the screen opens with the GPS altimeter and
        // relative altitude on.
        prefs.edit().putBoolean(key(R.string.settings_key_altimeter_gps_setting), true)
                .putBoolean(key(R.string.settings_key_relative_altitude), true).commit();
        SettingActivity activity = launch();
        TwoStatePreference relative = (TwoStatePreference) activity.findPreference(key(R.string.settings_key_relative_altitude));
        // as a tap does: the change listener, then the new state
        assertTrue(relative.getOnPreferenceChangeListener().onPreferenceChange(relative, false));
        relative.setChecked(false);
        // With relative altitude off and the GPS altimeter still on, only the GPS setting stays
        // enabled, while both QNH entries are disabled.
        assertTrue(activity.findPreference(key(R.string.settings_key_altimeter_gps_setting)).isEnabled());
        assertFalse(activity.findPreference(key(R.string.settings_key_qnh)).isEnabled());
        assertFalse(activity.findPreference(key(R.string.settings_key_qnh_auto)).isEnabled());
    }

    @Test
    public void autoQnhWithoutLocationPermissionAsksForIt() {
        // Overrides setUp's value for this test alone, so the screen opens with auto QNH on.
        prefs.edit().putBoolean(key(R.string.settings_key_qnh_auto), true).commit();
        SettingActivity activity = launch();
        // Only the first permission of the last request is checked.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void preferenceFileFollowsPaidFlagsAndConsent() throws Exception {
        // A free user without a consent requirement gets the ads preference but no consent entry.
        SettingActivity free = launch();
        assertNotNull(free.findPreference("admob_pref"));
        assertNull(free.findPreference("eu_consent_setting"));

        // After requireConsent, a fresh launch reads the replaced consent information and adds the
        // consent entry.
        requireConsent();
        SettingActivity eu = launch();
        assertNotNull(eu.findPreference("admob_pref"));
        assertNotNull(eu.findPreference("eu_consent_setting"));

        AppSettings settings = new AppSettings(context);
        // The licensed flag hides both ad-related entries, while ordinary settings such as the
        // pressure units stay present.
        settings.setLicensed(true);
        SettingActivity licensed = launch();
        assertNull(licensed.findPreference("admob_pref"));
        assertNull(licensed.findPreference("eu_consent_setting"));
        assertNotNull(licensed.findPreference(key(R.string.settings_key_pressure_units)));

        settings.setLicensed(false);
        // Platinum alone, with licensed cleared again, is enough to hide the consent entry.
        settings.setPlatinumEdition(true);
        assertNull(launch().findPreference("eu_consent_setting"));
    }

    /** The consent stand-in never requires consent: this user must be offered the consent form. */
    private void requireConsent() throws Exception {
        // A dynamic proxy implements ConsentInformation. Three methods answer REQUIRED, REQUIRED
        // and false, and every other call returns null, which would throw on unboxing if a method
        // returning a primitive type were called.
        ConsentInformation required = (ConsentInformation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConsentInformation.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPrivacyOptionsRequirementStatus": return ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
                        case "getConsentStatus": return ConsentInformation.ConsentStatus.REQUIRED;
                        case "canRequestAds": return false;
                        default: return null;
                    }
                });
        // getField finds public fields only. The proxy replaces the field on the instance that
        // ConsentManager.getInstance returns, so later launches see it.
        Field field = ConsentManager.class.getField("consentInformation");
        field.setAccessible(true);
        field.set(ConsentManager.getInstance(context), required);
    }
}
