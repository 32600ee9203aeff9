/*
 * Runs the app's settings screen on the older preference framework. onCreate picks one of three
 * preference layouts from the license, platinum and consent state, wires the click and change
 * listeners, and sets which altitude entries are enabled. onResume fills the static lookup arrays,
 * number formats and offset map, registers the activity as the shared-preference listener, and
 * replays onSharedPreferenceChanged for each key so summaries appear. That listener checks each
 * edited value, rewrites its summary, resets out-of-range or locked interval values, restarts the
 * screen on a language change and throttles an interstitial ad. onPause unregisters the listener
 * and calls syncBackgroundServices to schedule or cancel alarms, workers, the history service and
 * widget refreshes.
 */
package com.garteno.barometerplus.view.impl;

import android.Manifest;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.history.HistoryService;
import com.garteno.barometerplus.data.widget.BaroWidgetProvider;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.core.QnhAlarmScheduler;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import javax.inject.Inject;
import app.core.ChartPresenter;
import app.core.ConsentManager;
import app.core.WidgetScheduler;
import androidx.work.WorkManager;
import app.core.SettingsComponent;
import app.core.BarometerUtils;
import app.core.SettingsModule;
import app.core.AppSettings;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import app.core.GpsAltimeter;
import app.core.LayoutBinding;
import app.core.ActionRequest;
import app.core.WidgetRefresher;
import app.core.AdManager;
import app.core.ChartStatistics;
import androidx.documentfile.provider.DocumentFile;

public class SettingActivity extends PermissionBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set to true in onResume when at least one BaroWidgetProvider widget is placed; nothing in
     * this class sets it back to false.
     */
    public static boolean widgetExists = false;
    /**
     * Reassigned three times in onResume (QNH, airport code, then elevation), so afterwards it
     * refers to the elevation preference, and that is the object each GpsAltimeter here receives.
     */
    public static EditTextPreference qnhPreference;
    /**
     * Display texts loaded from resource arrays in onResume; onSharedPreferenceChanged indexes
     * them with the stored value or a position mapped from it, so they must be loaded before the
     * listener runs. languageCodes and languageNames are read as parallel arrays, position i of
     * one matching position i of the other.
     */
    public static String[] temperatureUnitEntries, pressureUnitEntries, alimeterUnitEntries, widgetStyleEntries,
        widgetIntervalEntries, pressureTrackIntervalEntries, qnhAutoIntervalEntries,
        backgroundEntries, colorEntries, needleEntries, thermoBgEntries, languageCodes, languageNames;
    /**
     * Maps each of the three offset preference keys to a pair whose element 1 is the unit shown
     * after the offset; updateOffsetSummary reads only that element.
     */
    public static HashMap<String, String[]> offsetValues;
    /**
     * Language code the screen was last built for; onResume sets it just before the replay, so the
     * replayed lang_code call finds it equal and does not restart, and only a real change calls
     * changeLanguage.
     */
    public static String currentLanguage;
    /**
     * Assigned in onResume from the preference screen and used by onPause to unregister, so
     * onPause relies on an earlier onResume.
     */
    public static SharedPreferences prefs;
    /**
     * Built in onResume with '.' as decimal and ',' as grouping separator whatever the device
     * locale; "#0.00" turns 12.5 into "12.50" and 0.5 into "0.50".
     */
    public static DecimalFormat decimalFormat;
    /**
     * "#" keeps no fraction digits, e.g. 12.6 becomes "13".
     */
    public static DecimalFormat integerFormat;
    /**
     * Positive values get an explicit plus; the "-#" subpattern only supplies the minus prefix and
     * the digits follow the positive pattern, so 2.5 gives "+2.50", -2.5 gives "-2.50" and 0 gives
     * "+0.00".
     */
    public static DecimalFormat signedFormat;
    public LayoutBinding binding;

    @Inject AppSettings appSettings;
    @Inject ChartStatistics historyRepository;
    @Inject BarometerUtils appUtils;

    @Inject ChartPresenter presenter;

    public InterstitialAd interstitialAd;
    /**
     * Created when the altimeter and GPS settings are on, started from onResume or the listener,
     * and stopped in onPause.
     */
    public GpsAltimeter gpsAltimeter;
    /**
     * Created along with the activity on the main thread, so the delayed ad runnable runs on the
     * main looper.
     */
    public final Handler handler = new Handler();
    /**
     * Also guards the delayed interstitial ad. It is cleared in onResume and set in onPause,
     * onDestroy and after the ad shows.
     */
    public boolean isPaused = false;
    /**
     * Start of the current throttle gap; onCreate sets it to the creation time, and with
     * changeCount at 0 the first pass still goes through at once.
     */
    public long lastChangeTime = 0;
    /**
     * A float so it can grow in half steps; only the ad check changes it, and the listener
     * multiplies it by 15 s.
     */
    public float changeCount = 0;

    /**
     * Taken from the "admob_pref" entry of the loaded layout; it can be null, so each lifecycle
     * call checks it first.
     */
    public AdManager adManager;
    /**
     * Read for the layout choice, for wiring the consent entry and by showConsentForm.
     */
    public ConsentManager consentManager;

/* Setup Method */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        getWindow().getDecorView();

        super.onCreate(savedInstanceState);
        // Must come before the layout choice below, which calls
        // consentManager.isConsentFormRequired.
        initConsentManager();

        // Only a five-character code is applied here, split into language letters 0–1 and country
        // letters 3–4, e.g. "pt_BR" gives Locale("pt", "BR") and character 2 is skipped. Codes of
        // other lengths leave the locale as it is; changeLanguage handles those when the setting
        // changes.
        String languageToLoad = appSettings.getLangCode();
        if (languageToLoad.length() == 5) {
            Locale locale = new Locale(languageToLoad.substring(0, 2), languageToLoad.substring(3, 5));
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;

            // Changing the configuration before inflation and addPreferencesFromResource makes the
            // layout and preference titles load in the chosen locale.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        binding = LayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.setting_name);

        // Starts the ad throttle clock when the screen is created.
        lastChangeTime = System.currentTimeMillis();

        setupToolbar();

        // The consent layout is used when the user is unlicensed, not platinum and a consent form
        // is required; the ad layout when unlicensed and not platinum otherwise; the no-ads layout
        // for licensed or platinum users. The same test is repeated below before the consent entry
        // is wired.
        if (!appSettings.isLicensed() && !appSettings.isPlatinumEdition() && consentManager.isConsentFormRequired()) {
            addPreferencesFromResource(R.xml.setting_eu);
        } else if (!appSettings.isLicensed() && !appSettings.isPlatinumEdition()) {
            addPreferencesFromResource(R.xml.setting);
            isPaused = false;
        } else {
            addPreferencesFromResource(R.xml.setting_noads);
            isPaused = false;
        }

        // This entry, the export entry and the alert entry are dereferenced without a null check,
        // so each layout variant is expected to contain them.
        Preference resetHistoryPref = findPreference(getString(R.string.settings_key_reset_history));
        resetHistoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference pref) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle(R.string.reset_history);
                builder.setMessage(R.string.are_you_sure);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // Runs only after OK; cancel just closes the dialog and the history stays
                        // as it is.
                        historyRepository.clearHistory();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return true;
            }
        });

        Preference exportHistoryPref = findPreference(getString(R.string.settings_key_export_history));
        exportHistoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference pref) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle(R.string.export_history);
                builder.setMessage(R.string.are_you_sure);
                // Export starts only after the user confirms in this dialog.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        appUtils.startExportPicker(SettingActivity.this, historyRepository);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return true;
            }
        });

        Preference setAlertPref = findPreference(getString(R.string.settings_key_pressure_noti));
        setAlertPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                Intent intent = new Intent(SettingActivity.this, AlertActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // When automatic QNH is on, location permission is requested up front;
        // requestLocationPermission does nothing if it is already granted.
        if (appSettings.isQnhAuto()) {
            requestLocationPermission();
        }

        setAdManagerSetting();
        Preference consentSettingPref = findPreference("eu_consent_setting");

        // Only the consent layout gets a click handler for this entry.
        if (!appSettings.isLicensed() && !appSettings.isPlatinumEdition() && consentManager.isConsentFormRequired()) {
            consentSettingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showConsentForm();

                    return true;
                }
            });
        }

        // The database backup and restore entries are removed from the advanced category whenever
        // they and the category are present.
        PreferenceCategory category = (PreferenceCategory) findPreference("advance_cat");

        Preference backupDb = findPreference("export_db");
        if (backupDb != null && category != null) category.removePreference(backupDb);

        Preference restoreDb = findPreference("import_db");
        if (restoreDb != null && category != null) category.removePreference(restoreDb);

        Preference qnhPref = findPreference(getString(R.string.settings_key_qnh));
        Preference qnhAutoPref = findPreference(getString(R.string.settings_key_qnh_auto));

        Preference relativeAltitudePref = findPreference(getString(R.string.settings_key_relative_altitude));

        Preference alimeterGpsSettingPref = findPreference(getString(R.string.settings_key_altimeter_gps_setting));
        // Starting enable rules: the GPS altimeter setting is usable only without relative
        // altitude, and QNH plus automatic QNH only when neither relative altitude nor the GPS
        // altimeter setting is on. E.g. with relative altitude on, all three are disabled.
        if (alimeterGpsSettingPref != null) alimeterGpsSettingPref.setEnabled(!appSettings.isRelativeAltitude());

        if (qnhPref != null) qnhPref.setEnabled(!appSettings.isRelativeAltitude() && !appSettings.isAltimeterGpsSetting());
        if (qnhAutoPref != null) qnhAutoPref.setEnabled(!appSettings.isRelativeAltitude() && !appSettings.isAltimeterGpsSetting());

        if (alimeterGpsSettingPref != null) {
            // Change listeners get the new Boolean before it is saved, so they use newValue for
            // the entry being toggled rather than appSettings.
            alimeterGpsSettingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference pref, final Object newValue) {
                    // Only the GPS toggle is read here; that toggle is itself disabled while
                    // relative altitude is on, so relative altitude is off whenever a user tap
                    // reaches this.
                    if (qnhPref != null) qnhPref.setEnabled (!(Boolean) newValue);
                    if (qnhAutoPref != null) qnhAutoPref.setEnabled (!(Boolean) newValue);
                    return true;
                }
            });
        }

        if (relativeAltitudePref != null) {
            relativeAltitudePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference pref, final Object newValue) {
                    if (alimeterGpsSettingPref != null) alimeterGpsSettingPref.setEnabled (!(Boolean) newValue);
                    // The GPS state comes from appSettings, which still holds its saved value
                    // because only relative altitude is changing.
                    if (qnhPref != null) qnhPref.setEnabled (!(Boolean) newValue && !appSettings.isAltimeterGpsSetting());
                    if (qnhAutoPref != null) qnhAutoPref.setEnabled (!(Boolean) newValue && !appSettings.isAltimeterGpsSetting());
                    return true;
                }
            });
        }

        Preference myAreaPref = findPreference(getString(R.string.settings_key_my_area_pref));
        if (myAreaPref != null) {
            myAreaPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SettingActivity.this, AreaActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        final Preference notificationBatPref = findPreference(getString(R.string.key_setting_not_optimize_bat));
        if (notificationBatPref != null) {
            // Shows "on" when battery use is not restricted and "off" when it is; worked out once
            // in onCreate and not refreshed on resume.
            notificationBatPref.setSummary(getString(R.string.not_optimize_bat_sum) + ": "
                + (BarometerUtils.isBatteryRestricted(this) ? getString(R.string.off) : getString(R.string.on)));
            notificationBatPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BarometerUtils.isBatteryRestricted(SettingActivity.this);
                    SettingActivity.this.showBatteryDialog();
                    return true;
                }
            });
        }

        final Preference alarmPref = findPreference(getString(R.string.key_setting_schedule_alarm));
        if (alarmPref != null) {
            // Shows "on" when BarometerUtils.canScheduleAlarms returns true; like the battery
            // entry, it is set only in onCreate.
            alarmPref.setSummary(getString(R.string.setting_schedule_alarm_sum) + ": "
                + (BarometerUtils.canScheduleAlarms(this) ? getString(R.string.on) : getString(R.string.off)));
            alarmPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    BarometerUtils.canScheduleAlarms(SettingActivity.this);
                    SettingActivity.this.showExactAlarmDialog();
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Set before the super call so an ad runnable that fires later finds the screen paused and
        // does not show.
        isPaused = true;

        super.onDestroy();

        if (adManager != null) adManager.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adManager != null) {
            adManager.resume();
        }

        // Re-arms the delayed ad after a pause or after an ad has shown.
        isPaused = false;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(SettingActivity.this);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getPackageName(), BaroWidgetProvider.class.getName()));
        if (ids.length > 0) widgetExists = true;

        // Separators are fixed so displayed numbers use '.' for decimals in every language.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        decimalFormat = new DecimalFormat("#0.00", symbols);
        integerFormat = new DecimalFormat("#", symbols);
        signedFormat = new DecimalFormat("+#0.00;-#", symbols);

        Resources res = getResources();
        backgroundEntries = res.getStringArray(R.array.backgrounds);
        colorEntries = res.getStringArray(R.array.colors);
        needleEntries = res.getStringArray(R.array.needles);
        thermoBgEntries = res.getStringArray(R.array.thermoBgs);
        temperatureUnitEntries = res.getStringArray(R.array.sett_temp_units_entries);
        pressureUnitEntries = res.getStringArray(R.array.sett_pressure_units_entries);
        alimeterUnitEntries = res.getStringArray(R.array.sett_alimeter_units_entries);
        widgetStyleEntries = res.getStringArray(R.array.sett_widget_style_entries);
        widgetIntervalEntries = res.getStringArray(R.array.sett_widget_interval_entries);
        qnhAutoIntervalEntries = res.getStringArray(R.array.sett_qnh_auto_interval_entries);
        pressureTrackIntervalEntries = res.getStringArray(R.array.auto_track_press_entries);
        languageCodes = res.getStringArray(R.array.languages_code);
        languageNames = res.getStringArray(R.array.languages_name);

        currentLanguage = appSettings.getLangCode();

        offsetValues = new HashMap<String, String[]>();

        // Temperature offsets use unit entry 1, pressure offsets use unit entry 0, and relative
        // humidity always uses "%".
        String[] temperatureValues = {"0", temperatureUnitEntries[1]};
        offsetValues.put(getString(R.string.settings_key_offset_values_temperature), temperatureValues);
        String[] pressureValues = {"0", pressureUnitEntries[0]};
        offsetValues.put(getString(R.string.settings_key_offset_values_pressure), pressureValues);
        String[] humidityValues = {"0", "%" };
        offsetValues.put(getString(R.string.settings_key_offset_values_rel_hum), humidityValues);

        // Registration comes after every array, map and format above is ready, because the
        // listener and the replay below index into them.
        prefs = getPreferenceScreen().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);

        qnhPreference = (EditTextPreference) findPreference(getString(R.string.settings_key_qnh));
        // These three text entries are replayed only while their summary is still null; once a
        // summary is set, later resumes skip them.
        if (qnhPreference.getSummary() == null) onSharedPreferenceChanged(prefs, getString(R.string.settings_key_qnh));
        qnhPreference = (EditTextPreference) findPreference(getString(R.string.settings_key_qnh_airport_code));
        if (qnhPreference.getSummary() == null) onSharedPreferenceChanged(prefs, getString(R.string.settings_key_qnh_airport_code));
        qnhPreference = (EditTextPreference) findPreference(getString(R.string.settings_key_elevation));
        if (qnhPreference.getSummary() == null) onSharedPreferenceChanged(prefs, getString(R.string.settings_key_elevation));

        // The GPS altimeter starts only when both the altimeter and GPS settings are on; with the
        // altimeter on and GPS off, an existing instance is stopped. With the altimeter off
        // nothing happens here, since onPause has already stopped it.
        if (prefs.getBoolean(getString(R.string.settings_key_altimeter_setting), false)) {
            if (prefs.getBoolean(getString(R.string.settings_key_gps_setting), false)) {
                // A new instance replaces any earlier one on each resume that meets the condition.
                gpsAltimeter = new GpsAltimeter(this, prefs, true, false, qnhPreference);
                gpsAltimeter.start(200, null, qnhPreference);
            } else if (gpsAltimeter != null) {
                gpsAltimeter.stop();
            }
        }

        // Replays the listener for each key to fill in summaries on every resume. These calls also
        // pass through the interstitial throttle at the top of onSharedPreferenceChanged.
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_colors));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_thermo_bgs));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_needles));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_backgrounds));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_temperature_units));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_pressure_units));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_alimeter_units));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_widget_interval));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_widget_style));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_qnh_auto_interval));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_pressure_track_interval));
        onSharedPreferenceChanged(prefs, getString(R.string.settings_key_lang_code));

        // Offset summaries are refreshed through their own helper rather than through the replay
        // above.
        updateOffsetSummaries(prefs);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adManager != null) adManager.pause();

        // Set after the ad manager pauses so a pending ad runnable skips showing.
        isPaused = true;

        // Scheduling is reconciled on every pause, so settings changed on this screen take effect
        // when the user leaves it.
        syncBackgroundServices();

        if (gpsAltimeter != null) gpsAltimeter.stop();
        
        // Pairs with the registration in onResume, so the listener reacts only while the screen is
        // resumed.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation runs for the system back key and for the toolbar home button, which
        // routes here.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

/* Home button */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

/* Preference Change Listener */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Every call, whether replayed or real, passes through this ad check first; it applies
        // only when an interstitial is loaded and the app is unlicensed.
        if (interstitialAd != null && !appSettings.isLicensed()) {
            // Throttle for the interstitial ad. The required gap is changeCount × 15 s, and
            // changeCount grows by 0.5 on each pass. So the first change passes at once (gap 0),
            // the next needs 7.5 s, then 15 s, then 22.5 s.
            if (System.currentTimeMillis() - lastChangeTime >= (changeCount * 15 * 1000)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The ad shows 2 s later and is skipped if the screen paused in the
                        // meantime. Setting isPaused here means it shows at most once until
                        // onResume clears the flag.
                        if (!isPaused && getInterstitialAd(SettingActivity.this) != null) {
                            isPaused = true;
                            getInterstitialAd(SettingActivity.this).show(SettingActivity.this);
                        }
                    }
                }, 2000);

                lastChangeTime = System.currentTimeMillis();
                changeCount = changeCount + 0.5F;
            }
        }

        // Looked up by the changed key; each branch below writes this entry's summary.
        final Preference preference = findPreference(key);
        String value;

        if (getString(R.string.settings_key_colors).equals(key) || getString(R.string.settings_key_thermo_bgs).equals(key) ||
            getString(R.string.settings_key_needles).equals(key) || getString(R.string.settings_key_backgrounds).equals(key)) {
            // Stored as a string index with default "0"; -1 leaves the summary untouched, e.g. "2"
            // shows entry 2 of the matching array.
            int color = Integer.parseInt(sharedPreferences.getString(key, "0"));

            if (color != -1 && getString(R.string.settings_key_colors).equals(key)) {
                preference.setSummary(colorEntries[color]);
            } else if (color != -1 && getString(R.string.settings_key_thermo_bgs).equals(key)) {
                preference.setSummary(thermoBgEntries[color]);
            } else if (color != -1 && getString(R.string.settings_key_needles).equals(key)) {
                preference.setSummary(needleEntries[color]);
            } else if (color != -1 && getString(R.string.settings_key_backgrounds).equals(key)) {
                preference.setSummary(backgroundEntries[color]);
            }
        } else if (getString(R.string.settings_key_temperature_units).equals(key) ||
            getString(R.string.settings_key_pressure_units).equals(key) || getString(R.string.settings_key_alimeter_units).equals(key) ||
            getString(R.string.settings_key_widget_interval).equals(key) || getString(R.string.settings_key_widget_style).equals(key) ||
            getString(R.string.settings_key_qnh_auto_interval).equals(key) || getString(R.string.settings_key_pressure_track_interval).equals(key)) {
            // These keys store a numeric string, default "2", parsed to an index; -1 skips the
            // summary.
            value = sharedPreferences.getString(key, "2");
            int index = Integer.parseInt(value);

            if (index != -1 && getString(R.string.settings_key_temperature_units).equals(key)) {
                preference.setSummary(temperatureUnitEntries[index]);
            } else if (index != -1 && getString(R.string.settings_key_pressure_units).equals(key)) {
                preference.setSummary(pressureUnitEntries[index]);
            } else if (index != -1 && getString(R.string.settings_key_alimeter_units).equals(key)) {
                preference.setSummary(alimeterUnitEntries[index]);
            } else if (index != -1 && getString(R.string.settings_key_widget_interval).equals(key)) {
                // Maps stored values to summary positions: 3 goes to 0, 9 to 1, 10 to 2, 4–8 stay
                // the same, and anything else, e.g. "11", goes to 3.
                int entry = 3;
                switch (index) {
                    case 9 : entry = 1; break;
                    case 10 : entry = 2; break;
                    case 3 : entry = 0; break;
                    case 4 : entry = 4; break;
                    case 5 : entry = 5; break;
                    case 6 : entry = 6; break;
                    case 7 : entry = 7; break;
                    case 8 : entry = 8; break;
                    default: entry = 3; break;
                }

                // Positions 0–2 need the pre-interval unlock or platinum. E.g. a stored "9" maps
                // to 1; without either, "11" is written, the summary shows entry 3 and the warning
                // opens. If that write fires this listener again, "11" maps to 3 and passes.
                if (appSettings.isPreInterval() || appSettings.isPlatinumEdition() || entry < 0 || entry > 2) {
                    preference.getEditor().putString(getString(R.string.settings_key_widget_interval), value).apply();
                    preference.setSummary(widgetIntervalEntries[entry]);
                } else {
                    preference.getEditor().putString(getString(R.string.settings_key_widget_interval), "11").apply();
                    preference.setSummary(widgetIntervalEntries[3]);

                    showIntervalWarning();
                }
            } else if (index != -1 && getString(R.string.settings_key_widget_style).equals(key)) {
                preference.setSummary(widgetStyleEntries[index]);
            } else if (index != -1 && getString(R.string.settings_key_qnh_auto_interval).equals(key)) {
                // Maps stored indexes to summary positions: 0–5 go to 4–9, 6 to 2, 7 to 3, 8 to 1,
                // and anything else to 0.
                int summary = -1;
                switch (index) {
                    case 0 : summary = 4; break;
                    case 1 : summary = 5; break;
                    case 2 : summary = 6; break;
                    case 3 : summary = 7; break;
                    case 4 : summary = 8; break;
                    case 5 : summary = 9; break;
                    case 6 : summary = 2; break;
                    case 7 : summary = 3; break;
                    case 8 : summary = 1; break;
                    default: summary = 0; break;
                }

                // Stored indexes 6 and above need the unlock or platinum. E.g. "7" maps to 3;
                // without it, "0" is stored and the summary shows entry 4, the position "0" maps
                // to. commit writes at once, unlike the apply used for the other intervals.
                if (appSettings.isPreInterval() || appSettings.isPlatinumEdition() || index < 6) {
                    preference.getEditor().putString(getString(R.string.settings_key_qnh_auto_interval), value).commit();
                    preference.setSummary(qnhAutoIntervalEntries[summary]);
                } else {
                    preference.getEditor().putString(getString(R.string.settings_key_qnh_auto_interval), "0").commit();
                    preference.setSummary(qnhAutoIntervalEntries[4]);

                    showIntervalWarning();
                }
            } else if (index != -1 && getString(R.string.settings_key_pressure_track_interval).equals(key)) {
                // Only the listed values get a position, from 3 mapping to 0 up to 720 mapping to
                // 9; any other value falls back to 0.
                int summary = -1;
                if (index == 3) {
                    summary = 0;
                } else if (index == 5) {
                    summary = 1;
                } else if (index == 10) {
                    summary = 2;
                } else if (index == 15) {
                    summary = 3;
                } else if (index == 30) {
                    summary = 4;
                } else if (index == 60) {
                    summary = 5;
                } else if (index == 180) {
                    summary = 6;
                } else if (index == 300) {
                    summary = 7;
                } else if (index == 420) {
                    summary = 8;
                } else if (index == 720) {
                    summary = 9;
                } else {
                    summary = 0;
                }

                // Positions 0–3 (values 3, 5, 10 and 15) need the unlock or platinum. E.g. "10"
                // maps to 2; without it, "30" is stored and the summary shows entry 4, the
                // position of "30".
                if (appSettings.isPreInterval() || appSettings.isPlatinumEdition() || summary > 3) {
                    preference.getEditor().putString(getString(R.string.settings_key_pressure_track_interval), value).apply();
                    preference.setSummary(pressureTrackIntervalEntries[summary]);
                } else {
                    preference.getEditor().putString(getString(R.string.settings_key_pressure_track_interval), "30").apply();
                    preference.setSummary(pressureTrackIntervalEntries[4]);

                    showIntervalWarning();
                }
            }
        } else if (getString(R.string.settings_key_altimeter_setting).equals(key)) {
            // Turning the altimeter on starts GPS only if the GPS setting is already on; turning
            // it off stops a running instance.
            if (sharedPreferences.getBoolean(getString(R.string.settings_key_altimeter_setting), false)) {
                if (sharedPreferences.getBoolean(getString(R.string.settings_key_gps_setting), false)) {
                    if (gpsAltimeter == null) {
                        gpsAltimeter = new GpsAltimeter(this, prefs, true, false, qnhPreference);
                    }
                    gpsAltimeter.start(200, null, qnhPreference);
                }
            } else if (gpsAltimeter != null) {
                gpsAltimeter.stop();
            }
        } else if (getString(R.string.settings_key_gps_setting).equals(key)) {
            // Mirrors the altimeter branch from the GPS side and reuses an existing instance; it
            // starts GPS without looking at the altimeter setting.
            if (sharedPreferences.getBoolean(getString(R.string.settings_key_gps_setting), false)) {
                // Initiate gps
                if (gpsAltimeter == null) {
                    gpsAltimeter = new GpsAltimeter(this, prefs, true, false, qnhPreference);
                }
                gpsAltimeter.start(200, null, qnhPreference);
            } else if (gpsAltimeter != null) {
                gpsAltimeter.stop();
            }
        } else if (getString(R.string.settings_key_elevation).equals(key)) {
            try {
                float elevation = Float.parseFloat(sharedPreferences.getString(key, "0"));

                // Values from -100 up are accepted, e.g. "12.5" shows "12.50 m"; lower or
                // unparsable input resets the text to "0" and shows a toast. setText saves the new
                // text, so this listener can run again with "0".
                if (elevation >= -100) {
                    preference.setSummary(decimalFormat.format(elevation) + " m");
                } else {
                    ((EditTextPreference) preference).setText("0");
                    Toast.makeText(this, R.string.choose_valid_number, Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                ((EditTextPreference) preference).setText("0");
                Toast.makeText(this, R.string.choose_valid_number, Toast.LENGTH_SHORT).show();

                e.getMessage();
            }
        } else if (getString(R.string.settings_key_offset_values_temperature).equals(key) ||
            getString(R.string.settings_key_offset_values_pressure).equals(key) ||
            getString(R.string.settings_key_offset_values_rel_hum).equals(key)) {
            updateOffsetSummary(sharedPreferences, key);
        } else if (getString(R.string.settings_key_qnh).equals(key)) {
            try {
                float qnh = Float.parseFloat(sharedPreferences.getString(key, "0"));

                // Zero and positive values are accepted and shown with two decimals, e.g. "1013.2"
                // becomes "1013.20"; negative or unparsable input resets the text to 1013.25
                // formatted through decimalFormat.
                if (qnh >= 0) {
                    preference.setSummary("" + decimalFormat.format(qnh));
                } else {
                    ((EditTextPreference) preference).setText(decimalFormat.format(1013.25));
                    Toast.makeText(this, R.string.choose_valid_number, Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                ((EditTextPreference) preference).setText(decimalFormat.format(1013.25));
                Toast.makeText(this, R.string.choose_valid_number, Toast.LENGTH_SHORT).show();

                e.getMessage();
            }
        } else if (getString(R.string.settings_key_qnh_airport_code).equals(key)) {
            try {
                String qnhAirportCode = sharedPreferences.getString(key, "");

                // Exactly four characters count as an airport code. Other lengths blank the
                // summary; an empty value also clears the stored text, while any other wrong
                // length keeps the text and only shows a toast, e.g. "ABC" stays stored with an
                // empty summary.
                if (qnhAirportCode.length() == 4) {
                    preference.setSummary(qnhAirportCode);
                } else if (qnhAirportCode.length() != 4) {
                    preference.setSummary("");

                    if (qnhAirportCode.length() == 0) {
                        ((EditTextPreference) preference).setText("");
                        preference.setSummary("");
                    } else {
                        Toast.makeText(this, R.string.choose_valid_icao_code, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (NumberFormatException e) {
                ((EditTextPreference) preference).setText("");
                Toast.makeText(this, R.string.choose_valid_icao_code, Toast.LENGTH_SHORT).show();

                e.getMessage();
            }
        } else if (getString(R.string.settings_key_lang_code).equals(key)) {

            // The code comes from appSettings, not from the sharedPreferences argument.
            String langCodeString = appSettings.getLangCode();
            int index = 0;

            // Case-insensitive match; with no match the index stays 0 and the first language name
            // is shown.
            for (int i = 0; i < languageCodes.length; i++) {
                if (langCodeString.equalsIgnoreCase(languageCodes[i])) {
                    index = i;
                    break;
                }
            }

            preference.setSummary(languageNames[index]);

            // On a real change this restarts the activity through changeLanguage; during the
            // onResume replay the two values are equal and nothing restarts.
            if (!Objects.equals(currentLanguage, langCodeString)) {
                changeLanguage(langCodeString);
                currentLanguage = langCodeString;
            }
        }
    }

    /**
     * Builds the summary for one offset key from offsetValues and signedFormat, both created in
     * onResume before this can run. Accepted offsets lie strictly between -1000 and 1000; anything
     * outside that range, or text that is not numeric, resets the text to "0" and shows a toast.
     */
    public final void updateOffsetSummary(final SharedPreferences sharedPreferences, final String key) {
        final EditTextPreference myPref = (EditTextPreference) findPreference(key);
        // Only the three offset keys have an entry in offsetValues.
        String unit = offsetValues.get(key)[1];

        try {
            String offsetVal = sharedPreferences.getString(key, "0");
            // isNumeric uses Double.parseDouble, so "NaN" passes; Float.parseFloat then yields
            // NaN, which fails the range test and is reset to "0".
            if (isNumeric(offsetVal)) {
                float offset = Float.parseFloat(offsetVal);
                if (offset > -1000 && offset < 1000) {
                    // The left-to-right mark keeps the sign in front of the number in
                    // right-to-left layouts, e.g. 1.5 with "%" shows "+1.50 %".
                    myPref.setSummary("\u200E" + signedFormat.format(offset) + " " + unit);
                } else {
                    myPref.setText("0");
                    Toast.makeText(SettingActivity.this, R.string.choose_valid_number, Toast.LENGTH_SHORT).show();
                }
            } else {
                myPref.setText("0");
                Toast.makeText(SettingActivity.this, R.string.choose_valid_number, Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            e.getMessage();
        }
    }

    /**
     * True when Double.parseDouble accepts the string, e.g. "12", "-3.5" or "1e3"; false for "abc"
     * or "".
     */
    public static boolean isNumeric(final String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException ex) { return false; }

        return true;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and empty results are ignored; the URI must also have a string form
        // longer than one character.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();

            if (uri != null && uri.toString().length() > 1) {
                // The request code picks the action: 100 exports CSV to the chosen URI, 103
                // imports after the checks below, and 104 exports the database.
                if (requestCode == 100) {
                    appUtils.exportCsvToUri(this, uri);
                } else if (requestCode == 103) {
                    DocumentFile file = DocumentFile.fromSingleUri(SettingActivity.this, uri);
                    String fileName = file.getName();

                    // The name only has to end in "db" or "csv", with no dot required. E.g.
                    // "backup.csv" and "data.db" go to the confirm dialog, while "notes.txt" gets
                    // a dialog whose OK button opens the file picker again.
                    if (fileName != null && (fileName.endsWith("db") || fileName.endsWith("csv"))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        builder.setTitle(R.string.import_history);
                        builder.setMessage(R.string.import_history_confirm);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                // Import runs only after OK; cancel leaves everything as it is.
                                appUtils.importFromUri(SettingActivity.this, uri, fileName);

                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        builder.setTitle(R.string.import_history);
                        builder.setMessage(R.string.import_history_choose_valid_file);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                appUtils.pickImportFile(SettingActivity.this);
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                } else if (requestCode == 104) {
                    appUtils.startDatabaseExport(this, uri);
                }
            }
        }
    }
    @Override
    public void setComponent(final ActionRequest request) {
        // Fills the @Inject fields appSettings, historyRepository, appUtils and presenter; they
        // stay null until this runs, and onCreate reads appSettings straight after super.onCreate.
        SettingsComponent.builder().appComponent(request).activityModule(new SettingsModule()).build().inject(this);
    }

    @Override
    public ChartPresenter createLoaderConfig() {
        // Hands the injected presenter to the base activity.
        return presenter;
    }

    public final void requestLocationPermission() {
        if (!BarometerUtils.hasLocationPermission(SettingActivity.this)) {
            // Fine and coarse location are requested together under request code 11, and only when
            // BarometerUtils reports the permission missing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 11);
        }
    }

    /**
     * Matches background work to the saved settings on every pause. With pressure tracking on and
     * an interval set, exact-alarm access chooses the alarm schedulers; without that access the
     * foreground HistoryService and WorkManager are used for QNH. With tracking off, alarms (when
     * exact-alarm access exists), the service and tagged work are cancelled.
     */
    public final void syncBackgroundServices() {
        if (appSettings.isPressureTrack() && appSettings.getPressureTrackIntervalMillis() != -1) {
            if (BarometerUtils.hasExactAlarmAccess(this)) {
                // Automatic QNH gets its alarm only when it is enabled and its interval is not -1.
                if (appSettings.isQnhAuto() && appSettings.getQnhAutoIntervalMillis() != -1) {
                    QnhAlarmScheduler.schedule(this);
                }
                if (appSettings.isPressureTrack()) {
                    WidgetScheduler.schedule(this);
                }

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                ComponentName componentName = new ComponentName(getPackageName(), BaroWidgetProvider.class.getName());
                int[] ids = appWidgetManager.getAppWidgetIds(componentName);
                // Widget refreshes are scheduled only while at least one widget is placed and its
                // interval is not -1; otherwise any pending refresh is cancelled.
                if (ids.length > 0 && appSettings.getWidgetIntervalMillis() != -1) {
                    WidgetRefresher.schedule(this);
                } else {
                    new WidgetRefresher(this).cancel();
                }
            } else {
                if (!BarometerUtils.canScheduleAlarms(this)) {
                    appSettings.isNeverShowAlarmPermission();
                }
                if (appSettings.isPressureTrack() && appSettings.getPressureTrackIntervalMillis() != -1) {
                    // The history service starts only if it is not already in the foreground, the
                    // app is in the foreground and exact-alarm access is still missing.
                    if (!BarometerUtils.isServiceRunningInForeground(this, HistoryService.class)) {
                        Intent serviceIntent = new Intent(this, HistoryService.class);
                        serviceIntent.setAction("com.garteno.barometerplus.get_barometer_data");

                        if (BarometerUtils.isAppRunningForeground() && !BarometerUtils.hasExactAlarmAccess(this)) {
                            ContextCompat.startForegroundService(this, serviceIntent);
                        }
                    }
                    if (appSettings.isQnhAuto() && appSettings.getQnhAutoIntervalMillis() != -1) {
                        // A new QNH job is queued only when no work with this tag is pending, so
                        // repeated pauses do not stack jobs.
                        if (!BarometerUtils.hasPendingWork(this, "WORK_MANAGER_AW")) {
                            // Milliseconds become whole minutes, e.g. 1,800,000 ms divided by
                            // 60,000 gives 30.
                            int interval = (int) (appSettings.getQnhAutoIntervalMillis() / TimeUnit.MINUTES.toMillis(1));
                            BarometerUtils.scheduleQnhUpdate(this, interval);
                        }
                    } else {
                        // With automatic QNH off or its interval at -1, all work under this tag is
                        // cancelled.
                        WorkManager manager = WorkManager.getInstance(this);
                        manager.cancelAllWorkByTag("WORK_MANAGER_AW");
                    }
                } else {
                    if (BarometerUtils.isServiceRunningInForeground(this, HistoryService.class)) {
                        Intent serviceIntent = new Intent(this, HistoryService.class);
                        serviceIntent.setAction("com.garteno.barometerplus.get_barometer_data");
                        this.stopService(serviceIntent);
                    }
                }
            }
        } else {
            // The alarm cancels need exact-alarm access; stopping the service and cancelling the
            // WorkManager work run either way.
            if (BarometerUtils.hasExactAlarmAccess(this)) {
                new WidgetScheduler(this).cancel();
                new WidgetRefresher(this).cancel();
                new QnhAlarmScheduler(this).cancelAlarm();
            }
            if (BarometerUtils.isServiceRunningInForeground(this, HistoryService.class)) {
                Intent serviceIntent = new Intent(this, HistoryService.class);
                serviceIntent.setAction("com.garteno.barometerplus.get_barometer_data");
                this.stopService(serviceIntent);
            }
            WorkManager manager = WorkManager.getInstance(this);
            manager.cancelAllWorkByTag("WORK_MANAGER_AW");
        }
    }

    private void setAdManagerSetting() {
        // findPreference returns null when the loaded layout has no such entry, which leaves
        // adManager null.
        adManager = (AdManager) findPreference("admob_pref");
    }

    public static InterstitialAd getInterstitialAd(SettingActivity settingActivity) {
        // Static accessor that the delayed ad runnable uses to read the interstitial.
        return settingActivity.interstitialAd;
    }
    /**
     * Refreshes all three offset summaries through updateOffsetSummary; onResume calls it last.
     */
    public final void updateOffsetSummaries(SharedPreferences sharedPreferences) {
        String[] offsetKeys = {
            getString(R.string.settings_key_offset_values_temperature),
            getString(R.string.settings_key_offset_values_pressure),
            getString(R.string.settings_key_offset_values_rel_hum)
        };

        for (String key : offsetKeys) {
            updateOffsetSummary(sharedPreferences, key);
        }
    }

    public final void setupToolbar() {
        // The toolbar from the view binding becomes the action bar; its home button is handled in
        // onOptionsItemSelected.
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayOptions(14);
    }

    public void showConsentForm() {
        // Opens the privacy options form; a non-null result carries a message, which is shown as a
        // toast.
        consentManager.showPrivacyOptionsForm(this, result -> {
            if (result != null) {
                Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void changeLanguage(String language) {
        Locale locale;

        // "auto" follows the first locale of the system configuration; any other code goes into
        // Locale whole as the language, unlike the five-character split in onCreate.
        if (language.equalsIgnoreCase("auto")) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = new Locale(language);
        }

        Resources res = getResources();

        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        Configuration config = res.getConfiguration();

        config.locale = locale;

        res.updateConfiguration(config, displayMetrics);

        // After the resources change, the activity finishes and starts a fresh instance, so
        // onCreate rebuilds the layout and preferences in the new locale.
        Intent intent = new Intent(SettingActivity.this, SettingActivity.class);
        finish();  // finish the current activity
        startActivity(intent);  // start a new activity after the language is changed
    }

    /**
     * Shown after a locked interval was chosen and reset; OK closes it and the neutral button
     * opens RemoveAdsActivity.
     */
    public void showIntervalWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setTitle(R.string.pre_interval_name);
        builder.setMessage(R.string.pre_interval_name_desc);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.unlock_btn, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                Intent intent = new Intent(SettingActivity.this, RemoveAdsActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public final void initConsentManager() {
        // Gets the ConsentManager instance and starts consent gathering; onCreate calls this first
        // so consentManager is set before it is read.
        consentManager = ConsentManager.getInstance(this);
        consentManager.gatherConsent(this, consentResult -> {
            if (consentResult != null) {
                consentResult.getErrorCode();
                consentResult.getMessage();
            }
        });
    }
}
