/*
 * Converts and formats pressure, altitude, distance and coordinates according to the stored unit
 * preferences, reduces station pressure to sea level, derives a pressure trend and a forecast from
 * a reading history, wraps system checks, notifications and work scheduling, and imports and
 * exports the reading history. Most helpers are static. The instance methods and the nested
 * AsyncTask classes share the activity, context, settings and readingStore fields, so callers must
 * fill those first. importFromUri, startDatabaseExport and exportCsvToUri take a document URI,
 * such as one returned by the choosers that pickImportFile and startExportPicker open, and report
 * through showDialogOnUi or showToast.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.icu.util.LocaleData;
import android.icu.util.ULocale;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.garteno.barometerplus.App;
import com.garteno.barometerplus.AviationWeatherWorker;
import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.AppDatabase;
import com.garteno.barometerplus.view.impl.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BarometerUtils {
    /**
     * Read only by ImportDatabaseTask to reach AppDatabase. The three-argument constructor sets
     * it, and the no-argument one leaves it null.
     */
    public Context context = null;

    /**
     * Static, so every instance shares one value. It stays 0 until initDisplayDensity runs, and
     * until then dpToPx returns 0 for every input.
     */
    public static float displayDensity;

    /**
     * Set by pickImportFile, importFromUri, startDatabaseExport and exportCsvToUri. exportCsv,
     * shareExport, showToast, showDialogOnUi, ResultDialog and the nested tasks all read it, so
     * one of those setters must run before them.
     */
    public Activity activity;

    /**
     * Source of readings for the CSV export and target for the CSV import. buildForecast and
     * ImportCsvTask fetch it from the App when it is still null.
     */
    public ChartStatistics readingStore;

    /**
     * Used by exportCsv and the update checks. buildForecast takes its own settings parameter,
     * which hides this field inside that method.
     */
    public AppSettings settings;

    /**
     * Chooses the unit from the suffix and truncates the meter value toward zero: '2 mi' is
     * 3218.688 and returns 3218, '500 ft' is 152.4 and returns 152, and '1.5 km' returns 1500. A
     * string without ft, mi or km is read as meters after ' m' is removed, so '75' returns 75.
     */
    public static int parseDistanceToMeters(String distance) {
        if (distance.endsWith("ft")) {
            return (int) feetToMeters(parseFloatWithUnit(distance, "ft"));
        } else if (distance.endsWith("mi")) {
            return (int) milesToMeters(parseFloatWithUnit(distance, "mi"));
        } else if (distance.endsWith("km")) {
            return (int) (1000 * parseFloatWithUnit(distance, "km"));
        }
        return (int) parseFloatWithUnit(distance, "m");
    }
    public static float milesToMeters(float miles) {
        // Uses the international mile of 1609.344 m, so 2 miles give 3218.688 m.
        return miles * 1609.344f;
    }
    /**
     * Multiplies by feet per meter, so 100 m gives about 328.08 ft. feetToMetersPrecise divides by
     * the same double factor, so the two invert each other.
     */
    public static double metersToFeet(double meters) {
        return meters * 3.2808399200439453;
    }
    public static double feetToMetersPrecise(double feet) {
        return feet / 3.2808399200439453;
    }
    /**
     * Float counterpart of feetToMetersPrecise with a shorter factor; 500 ft gives about 152.4 m.
     */
    public static float feetToMeters(float feet) {
        return feet / 3.28084f;
    }
    /**
     * The unit is removed only where a space precedes it, and the rest is trimmed. Float.valueOf
     * throws NumberFormatException if anything non-numeric is left, as with '5 m/s'.
     */
    public static float parseFloatWithUnit(String distance, String unit) {
        return Float.valueOf(distance.replace(" " + unit, "").trim());
    }
    public static double metersToKilometers(double meters) {
        return meters / 1000;
    }
    public static double metersToMiles(double meters) {
        // Divides by the same mile length that milesToMeters multiplies by, so 3218.688 m gives 2
        // miles.
        return meters / 1609.343994140625;
    }
    /**
     * Applies the standard-atmosphere barometric formula with a sea-level temperature of 288.15 K
     * and a lapse rate of 0.0065 K/m. The result grows with altitude and equals the input at
     * altitude 0.
     */
    public static double toSeaLevelPressure(double altitude, double pressureAtAltitude) {
        final double temperatureAtSeaLevel = 288.15; // °K (standard atmosphere)
        final double temperatureLapseRate = 0.0065; // °C/m
        final double exponent = 5.255781292873008;

        // For 500 m this ratio is 3.25 / 288.15, about 0.01128. It reaches 1 at about 44331 m, and
        // above that the base turns negative and Math.pow returns NaN.
        final double temperatureAtSeaLevelCorrection = altitude * temperatureLapseRate / temperatureAtSeaLevel;
        // Dividing by 0.98872^5.2558, about 0.9421, lifts 955 hPa at 500 m to about 1013.7 hPa.
        return pressureAtAltitude / Math.pow(1 - temperatureAtSeaLevelCorrection, exponent);
    }

    // A temperature of -273 means no temperature is known; the standard atmosphere is used then.
    public static double adjustPressureForTemperature(double z, double P, float T_out){
        // The sentinel is compared exactly, so a value such as -273.15 takes the temperature
        // branch and is treated as a real reading.
        if (T_out == -273f) {
            return toSeaLevelPressure(z,P);
        } else {
            // Uses the same lapse rate as toSeaLevelPressure, but the measured temperature
            // replaces 288.15 K, so warmer air gives a smaller correction at the same altitude.
            double L = 0.0065;
            // T_out is in °C and is turned into kelvin here. For example, 955 hPa at 500 m and 15
            // °C gives 3.25 / 291.4 = 0.01115, (0.98885)^-5.257 = 1.0607, and the result is about
            // 1013.0 hPa.
            return P * Math.pow(1 - (z * L / (z * L + T_out + 273.15)), -5.257);
        }
    }

    /**
     * Finds the first station whose range contains the given location.
     */
    public static Place2 findStationForLocation(Context context, Location location, List stations) {
        // Any null argument returns null before any station is checked. Stations are checked in
        // list order, and the first whose centre lies within half its range wins, so where ranges
        // overlap the earlier entry is chosen.
        if (location != null && context != null && stations != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            for (Place2 station : (List<Place2>) stations) {
                // computeDistanceBetween returns meters, so getRange() acts as a diameter in
                // meters: a range of 10000 matches positions less than 5000 m from the station.
                if (SphericalUtil.computeDistanceBetween(new LatLng(station.getLatitude(), station.getLongitude()), position) < station.getRange() / 2.0) {
                    return station;
                }
            }
        }
        return null;
    }

    public static boolean isManufacturerRestricted() {
        String manufacturer = Build.MANUFACTURER;
        return false;
    }

    // Check if the current app is running in background
    // or foreground
    public static boolean isAppInForeground(Context context) {

        // Get the activity manager from the context
        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Get the app running process
        List<ActivityManager.RunningAppProcessInfo> processInfo =
                mActivityManager.getRunningAppProcesses();
        // Safe check if processInfo is null
        if (processInfo == null) {
            return false;
        }

        // Loop through the running app process
        for (ActivityManager.RunningAppProcessInfo pInfo : processInfo) {

            // Only a process named exactly like the package counts, so the app's other processes
            // are ignored. IMPORTANCE_VISIBLE is not enough here, unlike in
            // isAppRunningForeground.
            if (pInfo.processName.equals(context.getPackageName()) &&

                    pInfo.importance ==
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                return true;
            }
        }

        return false;
    }

    /**
     * Whether a data refresh should run.
     */
    public boolean isUpdateNeeded() {

        // Reads settings directly, before isUpdateNotNeeded can load it, so the field must already
        // be set. Returns true only when ads are enabled and the app is neither licensed nor the
        // platinum edition.
        if (settings.isAdsEnabled()) {
            return !isUpdateNotNeeded();
        }
        return false;
    }

    /**
     * Whether the licence or edition makes a refresh unnecessary.
     */
    public boolean isUpdateNotNeeded() {

        if (settings == null) {
            // Fetched lazily from the App, which needs the activity field to be set.
            settings = ((App) activity.getApplication()).getAppSettings();
        }
        return settings.isLicensed() || settings.isPlatinumEdition();
    }

    /**
     * Finds out whether Battery Optimization is enabled for our Application.
     */
    public static boolean isBatteryRestricted(Context context) {

        PowerManager pwrm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Checks a fixed package name rather than the context's own, and returns true while that
        // package is still under battery optimisation.
        return !pwrm.isIgnoringBatteryOptimizations("com.garteno.barometerplus");
    }

    /**
     * Opens the battery optimization settings screen.
     */
    public static void openBatterySettings(Context context) {

        context.getPackageName();
        // Opens the system's list of battery optimisation settings. No result comes back, so the
        // new state can only be read again with isBatteryRestricted.
        context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    /**
     * Convert pressure according to units set
     *
     * @param context
     * @param pressure float Pressure in hPa (mb)
     * @return float Pressure converted to appropriate units for display
     */
    public static float convertPressure(Context context, float pressure) {
        // Unit codes are the strings '0' to '7', with '6' (hPa) when the preference is unset, and
        // an unknown code leaves the result at 0. The branches have no else, but the codes are
        // distinct, so at most one assignment runs.
        float dispPressure = 0f;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String pressureUnits = sharedPreferences.getString("sett_pressure_units", "6");

        if (pressureUnits.contentEquals("0")) { // mbar 0
            dispPressure = pressure;
        }
        if (pressureUnits.contentEquals("1")) { // inHg 1
            // 1013.25 hPa becomes about 29.921 inHg.
            dispPressure = 0.029529988f * pressure;
        }
        if (pressureUnits.contentEquals("2")) { // kPa 2
            dispPressure = 0.1f * pressure;
        }
        if (pressureUnits.contentEquals("3")) { // Atm 3
            dispPressure = 0.0009869232f * pressure;
        }
        if (pressureUnits.contentEquals("4")) { // torr 4
            // Torr and mmHg ('7') share this factor, so both codes give the same number.
            dispPressure = pressure * 0.7500617f;
        }
        if (pressureUnits.contentEquals("5")) { // psi 5
            dispPressure = 0.014503774f * pressure;
        }
        if (pressureUnits.contentEquals("6")) { // hPa 6
            dispPressure = pressure;
        }
        if (pressureUnits.contentEquals("7")) { // mmHg 7
            dispPressure = pressure * 0.7500617f;
        }
        return dispPressure;
    }

    /**
     * Formats pressure value according to app settings.
     *
     * @param context
     * @param pressure float Pressure in hPa (mb)
     * @return Pressure converted to appropriate format for display as String
     */
    public static String formatPressureValue(Context context, double pressure) {
        // Decimal places depend on the unit: two for mbar, hPa, torr and mmHg, and three for inHg,
        // kPa, atm and psi. DecimalFormat uses the default locale's symbols, so the separator may
        // be a comma. An unknown unit code returns an empty string.
        String pressureValue = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String pressureUnits = sharedPreferences.getString("sett_pressure_units", "6");
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        DecimalFormat decimalFormat2 = new DecimalFormat("0.00");
        DecimalFormat decimalFormat3 = new DecimalFormat("0.000");
        if (pressureUnits.contentEquals("0")) { // mbar 0

            pressureValue = decimalFormat2.format(pressure);
        }
        if (pressureUnits.contentEquals("1")) { // inHg 1
            // Uses the same factors as convertPressure in double precision; 1013.25 hPa prints as
            // 29.921.
            pressure = pressure * 0.029529988747594542;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("2")) { // kPa 2
            pressure = pressure * 0.10000000149011612;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("3")) { // Atm 3
            pressure = pressure * 0.0009869232308119535;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("4")) { // torr 4
            pressure = pressure * 0.7500616908073425;
            pressureValue = decimalFormat2.format(pressure);
        }
        if (pressureUnits.contentEquals("5")) { // psi 5
            pressure = pressure * 0.014503774233162403;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("6")) { // hPa 6
            pressureValue = decimalFormat2.format(pressure);
        }
        if (pressureUnits.contentEquals("7")) { // mmHg 7
            pressure = pressure * 0.7500616908073425;
            pressureValue = decimalFormat2.format(pressure);
        }
        return pressureValue;
    }

    /**
     * Formats pressure rounded value according to app settings.
     *
     * @param context
     * @param pressure float Pressure in hPa (mb)
     * @return Pressure converted to appropriate format for display as String
     */
    public static String formatPressureRounded(Context context, double pressure) {
        // Differs from formatPressureValue only in precision: mbar and hPa get one decimal and kPa
        // gets two. So 1013.27 hPa prints as 1013.3, and in kPa as 101.33 instead of 101.327.
        String pressureValue = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String pressureUnits = sharedPreferences.getString("sett_pressure_units", "6");
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        DecimalFormat decimalFormat2 = new DecimalFormat("0.00");
        DecimalFormat decimalFormat3 = new DecimalFormat("0.000");
        if (pressureUnits.contentEquals("0")) { // mbar 0

            pressureValue = decimalFormat.format(pressure);
        }
        if (pressureUnits.contentEquals("1")) { // inHg 1
            pressure = pressure * 0.029529988747594542;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("2")) { // kPa 2
            pressure = pressure * 0.10000000149011612;
            pressureValue = decimalFormat2.format(pressure);
        }
        if (pressureUnits.contentEquals("3")) { // Atm 3
            pressure = pressure * 0.0009869232308119535;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("4")) { // torr 4
            pressure = pressure * 0.7500616908073425;
            pressureValue = decimalFormat2.format(pressure);
        }
        if (pressureUnits.contentEquals("5")) { // psi 5
            pressure = pressure * 0.014503774233162403;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("6")) { // hPa 6
            pressureValue = decimalFormat.format(pressure);
        }
        if (pressureUnits.contentEquals("7")) { // mmHg 7
            pressure = pressure * 0.7500616908073425;
            pressureValue = decimalFormat2.format(pressure);
        }
        return pressureValue;
    }

    /**
     * Gets the label of the pressure unit set in the app settings.
     */
    public static String getPressureUnitLabel(Context context) {
        // Reads the same preference and default as the formatters, so the label matches their
        // numbers. An unknown code gives an empty label.
        String pressureLabel = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String pressureUnits = sharedPreferences.getString("sett_pressure_units", "6");

        if (pressureUnits.contentEquals("0")) { // mbar 0
            pressureLabel = context.getResources().getString(R.string.mb);
        }
        if (pressureUnits.contentEquals("1")) { // inHg 1
            pressureLabel = context.getResources().getString(R.string.inhg);
        }
        if (pressureUnits.contentEquals("2")) { // kPa 2
            pressureLabel = context.getResources().getString(R.string.kpa);
        }
        if (pressureUnits.contentEquals("3")) { // Atm 3
            pressureLabel = context.getResources().getString(R.string.atm);
        }
        if (pressureUnits.contentEquals("4")) { // torr 4
            pressureLabel = context.getResources().getString(R.string.torr);
        }
        if (pressureUnits.contentEquals("5")) { // psi 5
            pressureLabel = context.getResources().getString(R.string.psi);
        }
        if (pressureUnits.contentEquals("6")) { // hPa 6
            pressureLabel = context.getResources().getString(R.string.hpa);
        }
        if (pressureUnits.contentEquals("7")) { // mmHg 7
            pressureLabel = context.getResources().getString(R.string.mmhg);
        }
        return pressureLabel;
    }

    /**
     * Formats pressure value according to app settings.
     *
     * @param context
     * @param pressure float Pressure in hPa (mb)
     * @return Pressure converted to appropriate format for display as String, including label
     */
    public static String formatPressureWithUnit(Context context, double pressure) {
        // The two calls read the preference separately. With an unknown unit code both parts are
        // empty, and the result is a single space.
        String pressureValue = formatPressureValue(context, pressure);
        String pressureUnitLabel = getPressureUnitLabel(context);

        return pressureValue + " " + pressureUnitLabel;
    }

    public static String formatAltitude(Context context, double altitude) {
        // The preference key comes from resources and defaults to '0', so feet are shown until
        // meters ('1') are chosen. Any other code prints '0.0 ' with no label.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String altUnits = sharedPreferences.getString(context.getString(R.string.settings_key_alimeter_units), "0");
        float altitudeCoverted = 0;
        String altitudeLabel = "";
        NumberFormat decimalFormat = new DecimalFormat("0.0");
        //m
        if (altUnits.contentEquals("1")) {
            altitudeCoverted = (float) altitude;
            altitudeLabel = context.getResources().getString(R.string.m);
        }
        //feet
        if (altUnits.contentEquals("0")) {
            // 100 m gives 328.08399 ft, printed as 328.1 with one decimal.
            altitudeCoverted = (float) metersToFeet(altitude);
            altitudeLabel = context.getResources().getString(R.string.feet);
        }

        return decimalFormat.format(altitudeCoverted) + " " + altitudeLabel;
    }

    public static String formatPressureText(Context activity, String value) {
        // Parses with Float.parseFloat, so non-numeric text throws NumberFormatException, and
        // precision beyond a float is lost before the conversion.
        return formatInputPressure(activity, Float.parseFloat(value));
    }

    /**
     * Inverse of formatPressureValue: the value is read in the selected display unit and divided
     * by that unit's factor to give hPa, so 29.92 inHg becomes 1013.207. The number of decimals
     * follows the input unit, not hPa.
     */
    public static String formatInputPressure(Context context, double pressure) {
        String pressureValue = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String pressureUnits = sharedPreferences.getString("sett_pressure_units", "6");
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        DecimalFormat decimalFormat2 = new DecimalFormat("0.00");
        DecimalFormat decimalFormat3 = new DecimalFormat("0.000");
        if (pressureUnits.contentEquals("0")) { // mbar 0
            pressureValue = decimalFormat2.format(pressure);
        }
        if (pressureUnits.contentEquals("1")) { // inHg 1
            pressure = pressure / 0.029529988765716553;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("2")) { // kPa 2
            pressure = pressure / 0.10000000149011612;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("3")) { // Atm 3
            pressure = pressure / 0.0009869232308119535;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("4")) { // torr 4
            pressure = pressure / 0.7500616908073425;
            pressureValue = decimalFormat2.format(pressure);
        }
        if (pressureUnits.contentEquals("5")) { // psi 5
            pressure = pressure / 0.014503774233162403;
            pressureValue = decimalFormat3.format(pressure);
        }
        if (pressureUnits.contentEquals("6")) { // hPa 6
            pressureValue = decimalFormat2.format(pressure);
        }
        if (pressureUnits.contentEquals("7")) { // mmHg 7
            pressure = pressure / 0.7500616908073425;
            pressureValue = decimalFormat2.format(pressure);
        }
        return pressureValue;
    }


    public static String formatCoordinates(double lat, double lon) {
        // Decimal degrees are the fallback result. %8.5f pads to eight characters and uses the
        // default locale's separator.
        String formatted = String.format("%8.5f", lat) + "  " + String.format("%8.5f", lon);
        try {
            // Rounding to whole arc-seconds first keeps float noise from producing 60 seconds. For
            // example, 48.8584 gives 175890 s, which splits into 48 degrees and 3090 s, then 51
            // minutes and 30 seconds.
            int latSec = (int) Math.round(lat * 3600f);
            int lonSec = (int) Math.round(lon * 3600f);
            int deg = latSec / 3600;
            // Java's % keeps the sign of the dividend, so southern and western values give
            // negative minutes and seconds, which abs makes positive. For example, -33.5 gives
            // -120600 s: deg -33, min 30, sec 0, printed as 33°30'0"S. The hemisphere letter comes
            // from the sign of lat, which also covers values between 0 and -1, where deg is 0.
            int min = Math.abs(latSec % 3600 / 60);
            int sec = Math.abs((latSec % 3600) % 60);
            String format = Math.abs(deg) + "\u00b0" + min + "'" + sec + "\"" + ((lat >= 0) ? "N" : "S");
            deg = lonSec / 3600;
            min = Math.abs(lonSec % 3600 / 60);
            sec = Math.abs((lonSec % 3600) % 60);
            format += " " + Math.abs(deg) + "\u00b0" + min + "'" + sec + "\"" + ((lon >= 0) ? "E" : "W");
            formatted = format;
        } catch (Exception ex) {
            // keep the decimal degrees
        }
        return formatted;
    }

    public static boolean isNightTime() {
        // Uses the device's default time zone through Calendar.getInstance.
        final Calendar calendar = Calendar.getInstance();
        final Date currentTime = new Date();

        calendar.setTime(currentTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Adding one before the comparison makes night run from 18:00 through 04:59. At 18:30 hour
        // becomes 19, which is above 18; at 05:10 it becomes 6, which is not below 6.
        ++hour;

        return hour > 18 || hour < 6;
    }

    public static Activity getActivity(BarometerUtils utils) {
        // Lets ResultDialog reach the activity field when it builds the dialog.
        return utils.activity;
    }

        // constructor
     public BarometerUtils (Context context, ChartStatistics readingStore, AppSettings settings) {
        this.context = context;
        this.readingStore = readingStore;
        this.settings = settings;
        // Sets the shared static density, so dpToPx gives real values once any instance has been
        // built with this constructor.
        initDisplayDensity(context);
    }
    /**
     * Leaves every field null and the density untouched. Each entry point used afterwards must
     * supply what it needs, as pickImportFile and importFromUri do by storing the activity.
     */
    public BarometerUtils() {

     }




    /**
     * Returns null in my-area mode without a station, with fewer than two readings, or when the
     * readings span less than three hours. Otherwise it classifies the change and passes sea-level
     * pressure, rate, month, wind and hemisphere to WeatherForecast.forecast. The readings'
     * correctedPressure values are overwritten along the way.
     */
    public List buildForecast(Activity activity, AppSettings settings, float pressure, float mTemperature, String windSpeed, Place2 station, List<PressureReading> pressureData) {
        // Element 0 is the sea-level pressure and element 1 the altitude it was reduced from;
        // createPressureEntry returns them in that order.
        List<Float> pressureAndAltitude = createPressureEntry(pressure, station, settings);
        float seaLevelPressure = (pressureAndAltitude.size() == 2) ? pressureAndAltitude.get(0) : SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
        // Fetched from the App only when no store was supplied, using the activity argument rather
        // than the field.
        if (readingStore == null)
            readingStore = ((App) activity.getApplication()).getChartStatistics();
        if (settings.isMyArea()) {
            if (station == null) {
                return null;
            }
        }
        //correct the pressure for altitude and temperature
        pressureData = correctReadings(pressureData, mTemperature, pressureAndAltitude.size() == 2 ? pressureAndAltitude.get(1) : 0);


        if (pressureData.size() < 2) return null;
        PressureReading last = pressureData.get(pressureData.size() - 1);
        PressureReading first = pressureData.get(0);

        long diff = last.getTimestamp() - first.getTimestamp();
        // Only the first and last timestamps are compared, so the list must be in time order. A
        // span of 2 h 59 min returns null.
        long maxDiff = 3 * DateUtils.HOUR_IN_MILLIS;

        if (diff < maxDiff) {
            return null;
        } else { //take an approximate rate of change
            float firstAverage = 0f;
            float lastAverage = 0f;
            // Six or more readings average three at each end, four or five readings average two,
            // and two or three use the single end values. For example, five readings compare (r4 +
            // r3) / 2 against (r0 + r1) / 2.
            if (pressureData.size() >= 6) {
                lastAverage = (float) ((pressureData.get(pressureData.size() - 1).correctedPressure + pressureData.get(pressureData.size() - 2).correctedPressure + pressureData.get(pressureData.size() - 3).correctedPressure) / 3d);
                firstAverage = (float) ((pressureData.get(0).correctedPressure + pressureData.get(1).correctedPressure + pressureData.get(2).correctedPressure) / 3d);
            } else if (pressureData.size() < 4) {
                lastAverage = pressureData.get(pressureData.size() - 1).correctedPressure;
                firstAverage = pressureData.get(0).correctedPressure;
            } else {
                lastAverage = (float) ((pressureData.get(pressureData.size() - 1).correctedPressure + pressureData.get(pressureData.size() - 2).correctedPressure) / 2d);
                firstAverage = (float) ((pressureData.get(0).correctedPressure + pressureData.get(1).correctedPressure) / 2d);
            }

            // Set the average between the current reading and the last reading
            double change = ((lastAverage + seaLevelPressure) / 2) - firstAverage;

            String rate;
            // The thresholds are 0.25 and 3 hPa. With lastAverage 1012, sea level 1014 and
            // firstAverage 1010, the blended value is 1013 and the change is 3, which is not under
            // 3, so the rate is 'rising fast'.
            if (Math.abs(change) < 0.25) {
                rate = "steady";
            } else if (((lastAverage + seaLevelPressure) / 2) > firstAverage) {
                if (Math.abs(change) < 3) {
                    rate = "rising";
                } else {
                    rate = "rising fast";
                }
            } else {
                if (Math.abs(change) < 3) {
                    rate = "falling";
                } else {
                    rate = "falling fast";
                }
            }
            // An empty or missing wind speed is passed as 'calm', so forecast always receives a
            // word.
            if (windSpeed == null || windSpeed.isEmpty()) {
                windSpeed = "calm";
            }
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for
            // December.
            int month = calendar.get(Calendar.MONTH) + 1;
            // The hemisphere comes from settings, not from the station or the location.
            String hemisphere = settings.isNorthernHem() ? "northern" : "southern";

            WeatherForecast weatherForecast = new WeatherForecast();
            return weatherForecast.forecast(seaLevelPressure, rate, month, windSpeed, hemisphere);
        }
    }

    /**
     * Sets the corrected pressure of each reading for the given temperature and altitude.
     */
    public static List correctReadings(List readings, float temperature, float altitude) {
        // Sets correctedPressure on the reading objects themselves and returns a new list holding
        // those same objects, so the caller's list sees the change too. Every element must be a
        // PressureReading, or a ClassCastException is thrown.
        List corrected = new ArrayList<>();
        for (int i = 0; i < readings.size(); i++) {
            PressureReading reading = (PressureReading) readings.get(i);
            // Every reading is reduced with the one temperature and altitude given, not with
            // per-reading values. A temperature of -273 selects the standard atmosphere.
            reading.setCorrectedPressure((float) adjustPressureForTemperature(altitude, reading.getPressure().floatValue(), temperature));
            corrected.add(reading);
        }
        return corrected;
    }


    /**
     * Returns a date/time format according to the user's preferences.
     */

    public static SimpleDateFormat getDateTimeFormat(Context context) {

        // Combines the device's short date pattern with a time part chosen by the 24-hour setting.
        // ImportCsvTask parses dates with this pattern and exportCsv writes them with the same
        // pattern, so an exported file reads back only while those device settings are unchanged.
        SimpleDateFormat sdfDate = (SimpleDateFormat) DateFormat.getDateFormat(context);
        String pDate = sdfDate.toLocalizedPattern();
        String pTime = " hh:mm aa";

        boolean is24Hour = DateFormat.is24HourFormat(context);
        // 24-hour mode includes seconds and 12-hour mode does not, so a 12-hour file has times
        // like '02:07 PM'.
        if (is24Hour) pTime = " HH:mm:ss";

        return new SimpleDateFormat(pDate + pTime, Locale.getDefault());
    }

    //import functions

    /**
     * Calls system picker for choosing a file to import.
     */
    public void pickImportFile(Activity context) {

        // Stores the activity for the import, which runs after the chooser returns.
        activity = context;
        // ask for file if necessary
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Any MIME type is accepted here; importFromUri later decides by the type's ending. The
        // chosen document comes back to the activity's onActivityResult with request code 103.
        activity.startActivityForResult(intent, 103);
    }

    /**
     * Starts background thread to import a database or CSV file.
     */
    public void importFromUri(Activity context, Uri uri, String mimeType) {
        activity = context;
        // Matches only the end of the MIME type, so a type ending in neither 'db' nor 'csv' starts
        // no task and shows nothing. A null mimeType throws NullPointerException.
        if (mimeType.endsWith("db")) {
            // Each call builds a new task, because an AsyncTask instance can execute only once.
            new BarometerUtils.ImportDatabaseTask().execute(new Uri[]{uri});
        }
        if (mimeType.endsWith("csv")) {
            new BarometerUtils.ImportCsvTask().execute(new Uri[]{uri});
        }

    }


    /**
     * Starts background thread to export the database to the given location.
     */
    public void startDatabaseExport(Activity context, Uri uri) {
        activity = context;
        // The task shows its own progress dialog and result message, so nothing is returned here.
        new BarometerUtils.ExportDatabaseTask().execute(new Uri[]{uri});
    }


    /**
     * Asks the user in the system picker for a location for the CSV export.
     *
     * @param context
     * @param readingStore Reading store to fetch data from for export
     */
    public void startExportPicker(Activity context, ChartStatistics readingStore) {
        // Unlike the other entry points, it leaves the activity field unchanged; exportCsvToUri
        // sets it before exportCsv needs it.
        this.readingStore = readingStore;
        // ask for file if necessary
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        // The name is only a suggestion, and the user can change it in the chooser.
        intent.putExtra(Intent.EXTRA_TITLE, "BRPData" + buildFileTimestamp() + ".csv");
        // The chosen document comes back to the activity's onActivityResult with request code 100.
        context.startActivityForResult(intent, 100);
    }


    public void exportCsvToUri(Activity context, Uri uri) {
        // exportCsv reads the activity field for strings, storage paths and dialogs, so it is set
        // first.
        activity = context;
        exportCsv(uri);
    }

    public void shareExport(Uri uri) {
        // Needs the activity field. The URI goes in EXTRA_STREAM, and a failure to start the
        // chooser is only printed.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.export_share_message), activity.getString(R.string.app_name)));

        try {
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.export_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final String buildFileTimestamp() {
        // Takes the two-digit year, then appends month, day, hour, minute and second without zero
        // padding. MONTH counts from 0 and HOUR is the 12-hour field, so month index 0, day 5 and
        // 15:07:09 append 0, 5, 3, 7 and 9, ending the string in '05379'.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy", Locale.US);
        String dateString = dateFormat.format(Calendar.getInstance().getTime());
        Calendar c = Calendar.getInstance();

        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        dateString = dateString + month + day + hour + minute + second;

        return dateString;
    }


    /**
     * Builds the date pattern the way getDateTimeFormat does but with Locale.US, stops when
     * storage is nearly full, then asks readingStore.loadAll for every reading and writes the file
     * inside the callback. Needs activity, settings and readingStore to be set.
     */
    public final void exportCsv(Uri uri) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        // Get Date format according to user preferences
        SimpleDateFormat sdfDate = (SimpleDateFormat) DateFormat.getDateFormat(activity);
        String pDate = sdfDate.toLocalizedPattern();

        String pTime = " hh:mm aa";

        boolean is24Hour = DateFormat.is24HourFormat(activity);
        if (is24Hour) pTime = " HH:mm:ss";

        final SimpleDateFormat dateFormat = new SimpleDateFormat(pDate + pTime, Locale.US);

        File f = new File(activity.getFilesDir().getAbsoluteFile().toString());
        // Integer division gives whole MiB, so the test is true only when less than 1 MiB (1048576
        // bytes) is free. The export then stops before the file is touched.
        long megAvailable = f.getFreeSpace() / 1048576;
        if (megAvailable < 0.1) {
            System.out.println("Please check" + megAvailable);
            showDialogOnUi(activity.getString(R.string.export_history_low_memo), null, false);
            return;
        }

        // Runs when loadAll delivers the readings. Its dialogs go through showDialogOnUi, which
        // posts to the UI thread.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(List results) {
                boolean success = false;
                ArrayList<Place2> historyStations = new ArrayList<Place2>();

                try {
                    // A stream that cannot be opened throws inside the try and ends in the failure
                    // message.
                    OutputStream outputStream = activity.getContentResolver().openOutputStream(uri);
                    OutputStreamWriter fw = new OutputStreamWriter(outputStream);
                    CSVWriter writer = new CSVWriter(fw);

                    // History stations are loaded only when the sea-level column will be written.
                    if (settings.isAltimeterSetting()) {
                        historyStations = HistoryDatabase.getInstance(activity).getPlaces();
                    }

                    // write file
                    String[] heading = new String[]{activity.getString(R.string.export_no), activity.getString(R.string.export_date), activity.getString(R.string.export_result)};
                    // The fourth column, sea-level pressure, exists only when the altimeter
                    // setting is on.
                    if (settings.isAltimeterSetting()) {
                        heading = new String[]{activity.getString(R.string.export_no), activity.getString(R.string.export_date), activity.getString(R.string.export_result), activity.getString(R.string.export_result_msl)};
                    }
                    // The header is written even when there are no readings, so an empty history
                    // still gives a file with one row.
                    writer.writeNext(heading);
                    if (!results.isEmpty()) {

                        for (int i = 0; i < results.size(); i++) {
                            PressureReading reading = (PressureReading) results.get(i);
                            float pressure = reading.getPressure();
                            Date time = new Date(reading.getTimestamp());
                            // The first column is the 0-based row index, and the pressure is the
                            // stored raw value.
                            String[] line = new String[]{"" + i, dateFormat.format(time), "" + pressure};

                            if (settings.isAltimeterSetting()) {
                                // The per-station altitude is used only in my-area mode for a
                                // reading with a valid place name found in history; every other
                                // reading gets the settings-based sea-level value.
                                if (!settings.isMyArea() || historyStations.isEmpty() || !PlaceNameUtils.isValidStationId(reading.getPlaceName())) {
                                    line = new String[]{"" + i, dateFormat.format(time), "" + reading.getPressure(), "" + getSeaLevelPressure(pressure, settings)};
                                } else {
                                    // Matches the reading's place name against history; when
                                    // nothing matches, the settings-based value is used.
                                    Place2 place = findStationById(reading.getPlaceName(), historyStations);
                                    if (place != null)
                                        line = new String[]{"" + i, dateFormat.format(time), "" + reading.getPressure(), "" + (float) adjustPressureForTemperature(place.getAltitude(), pressure, settings.getAirportTemp())};
                                    else
                                        line = new String[]{"" + i, dateFormat.format(time), "" + reading.getPressure(), "" + getSeaLevelPressure(pressure, settings)};
                                }
                            }
                            writer.writeNext(line);
                        }
                    }
                    // Closing flushes the writer and closes the stream beneath it. success is set
                    // only after that, so a failure on close also reports the export as failed.
                    writer.close();
                    success = true;
                } catch (Exception e) {
                    // reported to the user below
                }

                if (dialog.isShowing())
                    dialog.dismiss();

                if (success) {
                    // The name shown to the user comes from the document provider, not from the
                    // title suggested in startExportPicker.
                    DocumentFile file = DocumentFile.fromSingleUri(activity, uri);
                    String message = String.format(activity.getString(R.string.export_history_success), file.getName());
                    showDialogOnUi(message, uri, true);
                } else {
                    showDialogOnUi(activity.getString(R.string.export_history_failed), null, false);
                }

                // The window flag is changed on the UI thread, since the callback's thread depends
                // on loadAll.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
        };
        // The file is written in the callback, whenever loadAll invokes it.
        readingStore.loadAll(callback);
    }


    /**
     * Gets the value in PX for the given DPs.
     */

    public static int dpToPx(int dp) {
        // Rounds half up by adding 0.5 before truncation: at density 1.5, 3 dp gives 4.5 + 0.5 = 5
        // px. The cast truncates toward zero, so -3 dp gives -4 rather than -5.
        return (int) ((dp * displayDensity) + 0.5f);
    }

    /**
     * Sets the screen density.
     */

    public void initDisplayDensity(Context context) {
        // Writes the shared static field from an instance method, so the most recent caller's
        // density applies to every dpToPx call.
        displayDensity = context.getResources().getDisplayMetrics().density;
    }

    public static String removeVietnameseDiacritics(String name) {
        // Each replaceAll compiles its argument as a regular expression whose alternatives are
        // single accented letters, and every match becomes the plain letter. The lower-case groups
        // come first, then the matching upper-case ones, and letters not listed pass through
        // unchanged.
        name = name.replaceAll("\u00e0|\u00e1|\u1ea1|\u1ea3|\u00e3|\u00e2|\u1ea7|\u1ea5|\u1ead|\u1ea9|\u1eab|\u0103|\u1eb1|\u1eaf|\u1eb7|\u1eb3|\u1eb5", "a");
        name = name.replaceAll("\u00e8|\u00e9|\u1eb9|\u1ebb|\u1ebd|\u00ea|\u1ec1|\u1ebf|\u1ec7|\u1ec3|\u1ec5", "e");
        name = name.replaceAll("\u00ec|\u00ed|\u1ecb|\u1ec9|\u0129", "i");
        name = name.replaceAll("\u00f2|\u00f3|\u1ecd|\u1ecf|\u00f5|\u00f4|\u1ed3|\u1ed1|\u1ed9|\u1ed5|\u1ed7|\u01a1|\u1edd|\u1edb|\u1ee3|\u1edf|\u1ee1", "o");
        name = name.replaceAll("\u00f9|\u00fa|\u1ee5|\u1ee7|\u0169|\u01b0|\u1eeb|\u1ee9|\u1ef1|\u1eed|\u1eef", "u");
        name = name.replaceAll("\u1ef3|\u00fd|\u1ef5|\u1ef7|\u1ef9", "y");
        name = name.replaceAll("\u0111", "d");
        name = name.replaceAll("\u00c0|\u00c1|\u1ea0|\u1ea2|\u00c3|\u00c2|\u1ea6|\u1ea4|\u1eac|\u1ea8|\u1eaa|\u0102|\u1eb0|\u1eae|\u1eb6|\u1eb2|\u1eb4", "A");
        name = name.replaceAll("\u00c8|\u00c9|\u1eb8|\u1eba|\u1ebc|\u00ca|\u1ec0|\u1ebe|\u1ec6|\u1ec2|\u1ec4", "E");
        name = name.replaceAll("\u00cc|\u00cd|\u1eca|\u1ec8|\u0128", "I");
        name = name.replaceAll("\u00d2|\u00d3|\u1ecc|\u1ece|\u00d5|\u00d4|\u1ed2|\u1ed0|\u1ed8|\u1ed4|\u1ed6|\u01a0|\u1edc|\u1eda|\u1ee2|\u1ede|\u1ee0", "O");
        name = name.replaceAll("\u00d9|\u00da|\u1ee4|\u1ee6|\u0168|\u01af|\u1eea|\u1ee8|\u1ef0|\u1eec|\u1eee", "U");
        name = name.replaceAll("\u1ef2|\u00dd|\u1ef4|\u1ef6|\u1ef8", "Y");
        name = name.replaceAll("\u0110", "D");
        return name;

    }

    /**
     * Gets device serial number, or the Android ID when there is none.
     */
    public static String getDeviceSerial(Context context) {
        String serialNumber;

        try {
            // Build.SERIAL is read by reflection, so a missing field or any other exception falls
            // back to the Android ID instead of propagating.
            final String SERIAL = (String) Build.class.getField("SERIAL").get(null);
            // An empty serial also falls back to the Android ID.
            if (TextUtils.isEmpty(SERIAL)) {
                serialNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                serialNumber = SERIAL;
            }
        } catch (Exception e) {
            serialNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return serialNumber;
    }

    public static String getDeviceId(Context context) {
        String androidId;

        try {
            final String SERIAL = (String) Build.class.getField("SERIAL").get(null);

            // Unlike getDeviceSerial, this also treats the placeholder Build.UNKNOWN as missing.
            if (TextUtils.isEmpty(SERIAL) || Build.UNKNOWN.equals(SERIAL)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                androidId = SERIAL;
            }
        } catch (Exception e) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // Dots and slashes become underscores, so 'a.b/c' becomes 'a_b_c'.
        return androidId.replace(".", "_").replace("/", "_");
    }

    /**
     * Returns an empty string for a null list, fewer than two readings, or a span under three
     * hours; otherwise it returns a localized label for the change. It reads correctedPressure, so
     * the readings need to have gone through correctReadings already.
     */
    public static String getPressureTrend(Context context, List<PressureReading> readings) {
        if (readings == null) {
            return "";
        }
        if (readings.size() < 2) return "";
        String change = "";
        PressureReading last = readings.get(readings.size() - 1);
        PressureReading first = readings.get(0);

        // Only the first and last timestamps are compared, so the list must be sorted by time.
        long mindiff = last.getTimestamp() - first.getTimestamp();
        long maxDiff = 3 * DateUtils.HOUR_IN_MILLIS;

        if (mindiff < maxDiff) {
            return "";
        } else {
            float lastAverage = 0;
            float firstAverage = 0;
            // The end averages follow the same size rules as buildForecast: three readings per end
            // from six upward, two for four or five, and one for two or three.
            if (readings.size() >= 6) {
                lastAverage = (float) ((readings.get(readings.size() - 1).correctedPressure
                 + readings.get(readings.size() - 2).correctedPressure
                 + readings.get(readings.size() - 3).correctedPressure) / 3d);
                firstAverage = (float) ((readings.get(0).correctedPressure + readings.get(1).correctedPressure + readings.get(2).correctedPressure) / 3d);
            } else if (readings.size() < 4) {
                lastAverage = readings.get(readings.size() - 1).correctedPressure;
                firstAverage = readings.get(0).correctedPressure;
            } else {
                lastAverage = (float) ((readings.get(readings.size() - 1).correctedPressure
                 + readings.get(readings.size() - 2).correctedPressure) / 2d);
                firstAverage = (float) ((readings.get(0).correctedPressure + readings.get(1).correctedPressure) / 2d);
            }

            // Unlike buildForecast, the change is the plain difference of the two averages. Going
            // from 1010.0 to 1011.5 gives 1.5, which is rising but under 3, so the up_haft string
            // is used; a change of 0.2 gives no_change.
            double change1 = lastAverage - firstAverage;
            String rate;
            if (Math.abs(change1) < 0.25) {
                rate = context.getString(R.string.no_change);
            } else if (lastAverage > firstAverage) {
                if (Math.abs(change1) < 3) {
                    rate = context.getString(R.string.up_haft);
                } else {
                    rate = context.getString(R.string.up);
                }
            } else {
                if (Math.abs(change1) < 3) {
                    rate = context.getString(R.string.down_haft);
                } else {
                    rate = context.getString(R.string.down);
                }
            }
            change = rate;
        }
        return change;
    }

    /**
     * Parses a location stored as "latitude;longitude".
     *
     * @return Location instance, or null.
     */

    public static Location parseLocation(String location) {

        // Expects 'latitude;longitude', such as '48.1;11.5'. Blank text, a missing semicolon, or
        // any number of parts other than two returns null.
        Location imported = null;

        if (PlaceNameUtils.isBlank(location)) {
            return null;
        }

        if (!location.contains(";")) {
            return null;
        }
        String[] coordinates = location.split(";");
        // Create new location to be compatible with use in real-time from GPS
        if (coordinates.length == 2) {
            imported = new Location("Manual");
            // Non-numeric parts throw NumberFormatException, which is not caught here.
            imported.setLatitude(Double.parseDouble(coordinates[0]));
            imported.setLongitude(Double.parseDouble(coordinates[1]));
        }

        return imported;
    }

    /**
     * Gets sea level pressure corrected for altitude.
     */
    public static float getSeaLevelPressure(float pressure, AppSettings settings) {
        // The altitude is chosen in this order: a non-zero manual elevation, else an altitude
        // solved from a QNH updated within the last hour, else the last known ground altitude. The
        // pressure is then reduced with the airport temperature, or with the standard atmosphere
        // when that temperature is -273.
        float alt = 0f;
        if (settings.getElevation() != 0)
            alt = settings.getElevation();
        else if (System.currentTimeMillis() - settings.getQnhLastUpdateTime() <= TimeUnit.HOURS.toMillis(1)) {
            // An unparsable QNH is printed and replaced by 1013.25 hPa before the altitude is
            // solved.
            float qnh = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;

            try {
                qnh = Float.parseFloat(settings.getQnh());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // getAltitude returns the height at which standard air would show this pressure, given
            // QNH at sea level; 955 hPa against 1013.25 hPa gives about 497 m.
            alt = SensorManager.getAltitude(qnh, pressure);

        } else alt = settings.getLastKnowGroundAltitude();

        float seaLevelPressure;


        if (settings.getAirportTemp() != -273) {
            seaLevelPressure = (float) adjustPressureForTemperature(alt,pressure, settings.getAirportTemp());
        } else {
            seaLevelPressure = (float) toSeaLevelPressure(alt, pressure);
        }
        return seaLevelPressure;
    }

    /**
     * Gets the altitude in meters for the given pressure.
     */
    public static float getAltitudeMeters(float pressure, AppSettings settings) {
        // The reference pressure is QNH when it was updated within the last hour. Otherwise it is
        // the sea-level pressure computed from the manual elevation or the last ground altitude.
        // The altitude is then solved against that reference.
        float referencePressure = 0f;
        if (System.currentTimeMillis() - settings.getQnhLastUpdateTime() <= TimeUnit.HOURS.toMillis(1)) {
            float qnh = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;

            try {
                // An unparsable QNH falls back to 1013.25 hPa.
                qnh = Float.parseFloat(settings.getQnh());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            referencePressure = qnh;

        } else {
            double alt;
            if (settings.getElevation() != 0)
                alt = settings.getElevation();
            else alt = settings.getLastKnowGroundAltitude();
            referencePressure = (float) (settings.getAirportTemp() != 273 ? adjustPressureForTemperature(alt, pressure, settings.getAirportTemp()) : toSeaLevelPressure(alt, pressure));
        }

        float altitude = 0f;
        // Pressures below 280 hPa return altitude 0. A reference of 0 or less is replaced by the
        // standard atmosphere.
        if (pressure >= 280) {
            if (referencePressure > 0) {
                // 955 hPa against a 1013.25 hPa reference gives about 497 m.
                altitude = SensorManager.getAltitude(referencePressure, pressure);
            } else {
                altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
            }
        }

        return altitude;
    }

    /**
     * Builds the pair of corrected pressure and station altitude.
     *
     * @param pressure
     * @param station
     * @param settings         AppSettings instance
     * @return
     */
    public static List createPressureEntry(float pressure, Place2 station, AppSettings settings) {
        // Returns [sea-level pressure, station altitude] as Floats in that order. With no manual
        // elevation and no station, it uses a fresh automatic QNH directly, or else the last
        // ground altitude. Otherwise it uses the station altitude in my-area mode, or the manual
        // elevation.
        float pressureCorrected;
        float stationAltitude;

        float temperatureCorrection = settings.getAirportTemp();
        long timeDiff = System.currentTimeMillis() - settings.getQnhLastUpdateTime();

        // An elevation of 0 means none was entered. Any station, even outside my-area mode, moves
        // the choice to the else branch.
        if ((settings.getElevation() == 0.0f) && (station == null)) {

            // QNH counts only when automatic QNH is on and it was updated within the last hour. It
            // is then the sea-level pressure itself, and the altitude is solved from it.
            if (settings.isQnhAuto() && timeDiff <= TimeUnit.HOURS.toMillis(1)) {
                float qnh = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
                try {
                    qnh = Float.parseFloat(settings.getQnh());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                pressureCorrected = qnh;
                stationAltitude = SensorManager.getAltitude(qnh, pressure);
            } else {
                // Without a usable QNH, the last known ground altitude is used, reduced with the
                // airport temperature, or with the standard atmosphere when that temperature is
                // -273.
                stationAltitude = settings.getLastKnowGroundAltitude();
                pressureCorrected = (temperatureCorrection != -273 ? (float) adjustPressureForTemperature(stationAltitude,pressure, temperatureCorrection) : (float) toSeaLevelPressure(stationAltitude,pressure));
            }

        } else {
            // A station supplies the altitude only in my-area mode. Otherwise the manual elevation
            // is used, which may be 0 when only a station was given.
            stationAltitude = station != null && settings.isMyArea() ? (float) station.getAltitude() : settings.getElevation();
            pressureCorrected = (temperatureCorrection != -273 ? (float) adjustPressureForTemperature(stationAltitude,pressure, temperatureCorrection) : (float) toSeaLevelPressure(stationAltitude,pressure));
        }

        // Arrays.asList gives a fixed-size list, so callers cannot add or remove elements.
        return Arrays.asList(pressureCorrected, stationAltitude);
    }

    /**
     * Finds a Place2 object from the local DB history, by the place name a reading is stored with.
     */
    public static Place2 findStationById(String id, ArrayList<Place2> historyStations) {
        Place2 selectedStation = null;
        // Returns null for a null or empty list, or when no station has the name.
        if (historyStations != null && historyStations.size() > 0) {
            for (Place2 station : historyStations) {
                // The first matching name wins, and a station with a null name throws
                // NullPointerException.
                if (station.getName().equals(id)) {
                    selectedStation = station;
                    break;
                }
            }
        }

        return selectedStation;

    }

    /**
     * Finds whether or not a device has a humidity sensor.
     */
    public static boolean hasHumiditySensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // True when the sensor list holds any humidity sensor; no sensor is opened.
        List<Sensor> hSensors = sensorManager.getSensorList(Sensor.TYPE_RELATIVE_HUMIDITY);
        return hSensors.size() > 0;

    }

    public static boolean hasTemperatureSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The same check for the ambient temperature sensor.
        List<Sensor> tSensors = sensorManager.getSensorList(Sensor.TYPE_AMBIENT_TEMPERATURE);
        return tSensors.size() > 0;
    }

    /**
     * Calculates relative humidity from temperature and dew point.
     */
    public static float calculateHumidity(float temperatureInC, float dewPointInC) {
        // Uses the Magnus form with constants 17.625 and 243.04 °C: relative humidity is the ratio
        // of the vapour pressure at the dew point to the vapour pressure at the air temperature.
        // At 20 °C with a dew point of 10 °C, e ≈ 2.0068 and es ≈ 3.8194, so RH ≈ 52.5 %.
        double e = Math.exp((17.625 * dewPointInC) / (dewPointInC + 243.04));
        double es = Math.exp((17.625 * temperatureInC) / (temperatureInC + 243.04));

        double rh = (e / es) * 100;

        // A dew point above the temperature gives more than 100, which is capped at 100; equal
        // values give exactly 100.
        if (rh <= 100) {
            return (float) rh;
        }

        return 100f;
    }

    /**
     * Describes a METAR cloud cover code.
     */
    public static String getCloudCoverDescription(String code) {
        // Matches codes case-sensitively and returns fixed English text rather than resources. A
        // blank, lower-case or unknown code gives an empty string.
        String description = "";
        if (PlaceNameUtils.isBlank(code)) {
            return "";
        }
        if (code.equals("SKC")) {
            description = "Sky Clear";
        }
        if (code.equals("NSC")) {
            description = "No significant clouds";
        }
        if (code.equals("FEW")) {
            description = "Few";
        }
        if (code.equals("SCT")) {
            description = "Scattered";
        }
        if (code.equals("BKN")) {
            description = "Broken";
        }
        if (code.equals("OVC")) {
            return "Overcast";
        }
        return description;
    }

    public static String getWindDirectionName(Context context, float degree) {
        String direction = "";
        // Integer division into 22.5° steps, two steps per direction: 30° gives 1 (northeast),
        // 350° gives 15 (north), and small negative values such as -10° truncate to 0 (north).
        // Values of 360° or more give 16 or above, which no case matches, so the result is empty.
        switch (((int) (degree / 22.5f))) {
            case 15:
            // The sectors are 45° wide starting at 0°, so north covers 0° to 22.5° and 337.5° to
            // 360°, while northeast covers 22.5° to 67.5°.
            case 0:
                direction = context.getResources().getString(R.string.north);
                break;
            case 1:
            case 2:
                direction = context.getResources().getString(R.string.northeast);
                break;
            case 3:
            case 4:
                direction = context.getResources().getString(R.string.east);
                break;
            case 5:
            case 6:
                direction = context.getResources().getString(R.string.southeast);
                break;
            case 7:
            case 8:
                direction = context.getResources().getString(R.string.south);
                break;
            case 9:
            case 10:
                direction = context.getResources().getString(R.string.southwest);
                break;
            case 11:
            case 12:
                direction = context.getResources().getString(R.string.west);
                break;
            case 13:
            case 14:
                direction = context.getResources().getString(R.string.northwest);
                break;
        }
        return direction;
    }


    /**
     * Displays a toast. Note: must be called from UI thread.
     */

    public void showToast(String message) {

        // Uses the activity field as the context, so it must be set first.
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.setText(message);
        toast.show();
    }


    public static boolean usesMetricSystem() {

        // On API 28 and up, ICU supplies the locale's measurement system: US counts as imperial,
        // and SI and UK count as metric.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocaleData.MeasurementSystem measurementSystem = LocaleData.getMeasurementSystem(ULocale.getDefault());
            if (measurementSystem.equals(LocaleData.MeasurementSystem.US))
                return false;
            if (measurementSystem.equals(LocaleData.MeasurementSystem.SI))
                return true;
            if (measurementSystem.equals(LocaleData.MeasurementSystem.UK))
                return true;
        } else {

            // Older releases go by country code, and US, LR and MM are treated as non-metric.
            String twoletterUSCountryRegion = "US";
            String threeletterLiberiaCountryRegion = "LR";
            String threeletterMyanmarCountryRegion = "MM";
            String userTerritoryLocale = Locale.getDefault().getCountry().toUpperCase();

            if (twoletterUSCountryRegion.equals(userTerritoryLocale))
                return false;

            if (threeletterLiberiaCountryRegion.equals(userTerritoryLocale))
                return false;

            if (threeletterMyanmarCountryRegion.equals(userTerritoryLocale))
                return false;
        }
        // Every other case counts as metric, including a measurement system that ICU reports but
        // the checks above do not list.
        return true;
    }

    /**
     * Checks whether or not the device is connected to a network.
     */

    public static boolean isNetworkAvailable(Context context) {

        try {
            // Uses the per-type NetworkInfo calls. A null NetworkInfo for a type the device lacks
            // makes isConnected throw, and the catch returns false. Mobile is consulted only when
            // Wi-Fi is not connected.
            NetworkInfo connectivityManagerMobile = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo connectivityManagerWifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // wifi is checked first
            if (connectivityManagerWifi.isConnected()) {
                return true;
            } else if (connectivityManagerMobile.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Checks if location is enabled and the user has given the app permission to access location.
     */
    public static boolean hasLocationPermission(Context context) {
        boolean locationEnabled = isLocationEnabled(context);
        // Location must be switched on, and at least one location permission must be granted.
        boolean coarsePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean finePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Background location is a separate permission only from Android 10, so it counts only
        // there.
        boolean backgroundPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return locationEnabled && (coarsePermission || finePermission || backgroundPermission);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /** Whether a lookup can show its progress spinner: only on a screen (a service or worker has none). */
    public static boolean isIndicatorEnabled(Context context) {
        return context instanceof Activity;
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Checks whether or not the app is in foreground or visible.
     */
    public static boolean isAppRunningForeground() {

        // Reads the memory state of this process; visible counts as well as foreground.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    public static boolean isFragmentActive(Fragment fragment) {
        // False for a null fragment, a detached fragment, or one whose host activity is finishing.
        return fragment != null && fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }

    public static boolean isServiceRunningInForeground(Context context, Class serviceClass) {
        // Compares class names and requires the foreground flag. Since Android 8.0,
        // getRunningServices returns only the caller's own services.
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName()) && info.foreground) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flag 0 asks only for the basic package info; NameNotFoundException means the package
            // is not installed.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sets the store search for the publisher's apps on the given intent.
     */
    public static Intent withMarketSearch(Intent localIntent) {
        // Sets the data on the given intent and returns that same intent, so the caller's intent
        // is changed.
        localIntent.setData(Uri.parse("market://search?q=com.garteno"));
        return localIntent;
    }

    public static void openAppInStore(Context context) {
        String appPackageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // If starting the store URI throws for any reason, the same intent is retried with a web
        // address.
        intent.setData(Uri    .parse("market://details?id=" + appPackageName));
        try {
            context.startActivity(intent);
        } catch (Exception anfe) {
            intent.setData(android.net.Uri.parse("http://developer.example"));
            context.startActivity(intent);
        }
    }

    /**
     * Opens an e-mail chooser with device and app details for feedback.
     */
    public static void sendFeedback(Activity activity) {
        String packageName = activity.getPackageName();
        // Kept when the package lookup fails.
        String version = "2.x.x";
        try {
            version = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default version
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(activity.getString(R.string.feedback_mailto)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
        // The body starts with two blank lines, then lists the model, OS release and SDK level,
        // app version, package, and the id from getDeviceId.
        intent.putExtra(Intent.EXTRA_TEXT,
                "\n\nDevice model:" + Build.MODEL + "\nDevice firmware:" + Build.VERSION.RELEASE + "-"
                + Build.VERSION.SDK_INT + "\nSoftware version:" + version + "\nPackage:" + activity.getPackageName()
                + "\nDevice ID:" + getDeviceId(activity));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.feedback_subject)));
    }

    /**
     * Shows a pressure change notification; a custom sound gets its own channel.
     */
    public static void showPressureNotification(Context context, String title, String text, String soundUri, boolean vibrate, int notificationId, boolean withDismissAction) {
        int sdk = Build.VERSION.SDK_INT;
        // Android 12 and later require an explicit mutability flag, so immutable is used there and
        // no flag before.
        int flags = sdk >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), flags);
        String channelId = "Pressure Change";
        if (soundUri != null && soundUri.length() > 5) {
            String[] parts = soundUri.split("/");
            if (parts.length > 2) {
                channelId = "Pressure Change " + parts[parts.length - 1];
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android keeps a channel's sound and vibration once the channel exists. Settings are
        // therefore applied only when the channel is new, and a different sound needs a different
        // channel id.
        NotificationChannel existingChannel = notificationManager.getNotificationChannel(channelId);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        if (existingChannel == null) {
            // The channel id also serves as its visible name.
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.YELLOW);
            if (vibrate) {
                channel.enableVibration(true);
                // Android reads the pattern as alternating wait and vibrate times, so five 1000 ms
                // entries mean wait, vibrate, pause, vibrate, pause.
                channel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
            }
            if (soundUri != null && soundUri.length() > 5) {
                channel.setSound(Uri.parse(soundUri), attributes);
            }
            notificationManager.createNotificationChannel(channel);
        }
        // The builder repeats the lights, vibration and sound; on channel-based Android versions
        // the channel's settings take precedence.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(channelId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLights(Color.YELLOW, 500, 500)
                .setAutoCancel(true)
                .setOngoing(false);
        if (vibrate) {
            builder.setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
        }
        if (soundUri != null && soundUri.length() > 5) {
            builder.setSound(Uri.parse(soundUri));
        }
        // The delete intent carries the fixed value 4 under 'notification-id'. UPDATE_CURRENT
        // replaces the extras of an existing matching PendingIntent.
        if (withDismissAction) {
            Intent dismissIntent = new Intent("com.garteno.barometerplus.synchronizednotifications.DISMISS");
            dismissIntent.putExtra("notification-id", 4);
            builder.setDeleteIntent(PendingIntent.getService(context, 0, dismissIntent,
                    sdk >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Posting with an id that is already showing replaces that notification.
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }

    public static void scheduleQnhUpdate(Context context, int interval) {
        // For example, 10 becomes 15 and 30 stays 30; the value is in minutes.
        int workRequestInterval = (interval > 15) ? interval : 15;//minimum interval 15 minutes

        // Tagged so that hasPendingWork can find it by tag.
        PeriodicWorkRequest qnhWorkRequest = new PeriodicWorkRequest.Builder(AviationWeatherWorker.class
                 , workRequestInterval, TimeUnit.MINUTES)
                .addTag("WORK_MANAGER_AW")
                .build();

        // replace any queued request of the same name
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("QNH_UPDATE"
                    , ExistingPeriodicWorkPolicy.REPLACE, qnhWorkRequest);

    }

    /**
     * Whether more than TTL seconds have passed since the given time.
     */
    public static boolean isOlderThan(long TTL, long cacheResponseTimeMillis) {
        // TTL is in seconds. With a TTL of 600 and a response 11 minutes old, 660000 ms exceeds
        // 600000 ms and the result is true; exactly 600 s is not older.
        return (System.currentTimeMillis() - cacheResponseTimeMillis) > (TTL * 1000);
    }

    /**
     * Whether more than the given seconds have passed since the settings' last update time.
     */
    public static boolean isSettingsOlderThan(AppSettings settings, long seconds) {
        // The same seconds-based test, applied to the settings' last update time.
        return new Date().getTime() - settings.getLastUpdateTime() > seconds * 1000L;
    }

    public static long hoursAgo(int hours) {
        // Both helpers return epoch milliseconds for a moment in the past; a negative argument
        // gives a future time.
        return System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours);
    }

    public static long minutesAgo(int minutes) {
        return System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes);
    }

    public static boolean hasExactAlarmAccess(Context context) {
        // Before Android 12, exact alarms need no permission, so access is assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;

        return canScheduleAlarms(context);
    }

    public static boolean hasPendingWork(Context context,String tag) {

        // get() blocks the calling thread until WorkManager answers.
        Future statuses = WorkManager.getInstance(context).getWorkInfosByTag(tag);
        try {
            List<WorkInfo> workInfoList = (List<WorkInfo>) statuses.get();

            boolean running = false;
            // any running or enqueued entry counts as pending work
            for (WorkInfo workInfo : workInfoList) {
                WorkInfo.State state = workInfo.getState();

                // ORs over all entries, so an empty list gives false.
                running = running || (state == WorkInfo.State.RUNNING
                        || state == WorkInfo.State.ENQUEUED);
            }

            return running;
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean canScheduleAlarms(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A missing AlarmManager is reported as no permission.
            if (alarmManager != null) return alarmManager.canScheduleExactAlarms();
            else return false;
        } else return true;
    }

    public static void storeSensorAvailability(Context context) {
        // Queries the three sensor types once and stores each result as a boolean under keys taken
        // from resources.
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        boolean isTemperatureSensorAvailable = BarometerUtils.hasTemperatureSensor(context);
        boolean isHumidityAvailable = BarometerUtils.hasHumiditySensor(context);

        boolean isPressureSensorAvailable = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE).size() > 0;

        // Store sensor availability settings
        SharedPreferences setSensorPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Three separate edits, each applied asynchronously.
        setSensorPreferences.edit()
                .putBoolean(context.getString(R.string.settings_key_teperature_available), isTemperatureSensorAvailable)
                .apply();
        setSensorPreferences.edit()
                .putBoolean(context.getString(R.string.settings_key_humidity_available), isHumidityAvailable)
                .apply();
        setSensorPreferences.edit()
                .putBoolean(context.getString(R.string.settings_key_pressure_available), isPressureSensorAvailable)
                .apply();
    }


    /**
     * In this AsyncTask, onPreExecute and onPostExecute run on the UI thread and doInBackground
     * runs on a worker thread. The task reads the outer activity field throughout.
     */
    public class ExportDatabaseTask extends AsyncTask
    {

        /**
         * Created and shown in onPreExecute on the UI thread, and dismissed in showResult.
         */
        public ProgressDialog dialog = null;
        public boolean success = false;
        /**
         * Set when less than 1 MiB is free, so showResult can give the low-memory message instead
         * of the generic failure.
         */
        public boolean lowMem = false;
        /**
         * The destination URI, kept for the success message and the share button.
         */
        public Uri next;

        @Override
        public void onPreExecute()
        {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.export_history));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] p1)
        {
            // The raw AsyncTask passes the varargs as Object[]; the cast works because execute is
            // called with a Uri[].
            return exportDatabase((Uri[]) p1);
        }

        public Boolean exportDatabase(Uri... uri) {
            success = false;
            Uri db=uri[0];
            try{
            // Only the database file is copied, so the readings still in its write-ahead log are
            // first written into it; the checkpoint runs when its cursor is read.
            Cursor checkpoint = AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().query("PRAGMA wal_checkpoint(FULL)");
            checkpoint.moveToFirst();
            checkpoint.close();
            // Opened before the copy and always ended in the finally block below.
            AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().beginTransaction();
            next = db;
            // The live database file, copied byte for byte to the destination.
            File currentDB = activity.getDatabasePath("barometerplus.db");
            File f = new File(activity.getFilesDir().getAbsoluteFile().toString());
            // Counts whole MiB, so the copy is skipped only when less than 1 MiB is free.
            long megAvailable = f.getFreeSpace() / 1048576;
            if (megAvailable < 0.1) {
                lowMem = true;
            } else {
                next.toString();
                FileInputStream src = new FileInputStream(currentDB);

                // Opened for writing through the content resolver, because the destination is a
                // document URI rather than a file path.
                ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(next, "w");
                FileOutputStream dst = new FileOutputStream(pfd.getFileDescriptor());

                FileChannel src1 = src.getChannel();
                FileChannel dst1 = dst.getChannel();
                // Copies src1.size() bytes, starting at position 0 of the destination.
                dst1.transferFrom(src1, 0, src1.size());
                src.close();
                dst.close();
                src1.close();
                dst1.close();
                pfd.close();

                success = true;
            }
        }catch(Exception ex){
            success=false;
        }finally{
            // A failed copy ends the transaction too, so that later writes are not kept waiting.
            if (AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().inTransaction())
                AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().endTransaction();
        }
            return success;
        }

        @Override
        public void onPostExecute(Object result)
        {
            // Runs on the UI thread with the Boolean returned by exportDatabase.
            showResult((Boolean) result);
        }

        public void showResult(Boolean result)
        {
            if (dialog.isShowing()) dialog.dismiss();

            // A successful export offers the share button; low memory and other failures get plain
            // messages.
            if (result) {
                DocumentFile file = DocumentFile.fromSingleUri(activity, next);
                String message = String.format(activity.getString(R.string.export_database_success), file.getName());
                showDialogOnUi(message, next, true);
            } else if (lowMem) {
                showDialogOnUi(activity.getString(R.string.export_history_low_memo), null, false);
            } else {
                showDialogOnUi(activity.getString(R.string.export_history_failed), null, false);
            }

            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {

                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /**
     * Replaces the app database with a chosen file off the UI thread and reports the outcome with
     * a toast.
     */
    public class ImportDatabaseTask extends AsyncTask
    {
        public ProgressDialog dialog = null;
        public boolean success = false;

        @Override
        public void onPreExecute()
        {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.import_history_dialog));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] p1)
        {
            return importDatabase((Uri[]) p1);
        }


        public void showResult(Boolean success)
        {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();

            if (success) showToast(activity.getString(R.string.import_database_success));
            else showToast(activity.getString(R.string.import_history_failed));

            // Runs on the UI thread from onPostExecute, so the window flag is cleared directly.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onPostExecute(Object res)
        {
            showResult((Boolean) res);
        }

        /**
         * Uses the context field for AppDatabase and the activity field for the file path, so both
         * must be set. Any exception ends as a failed import.
         */
        public Boolean importDatabase(Uri... uri) {
            Uri db = uri[0];
            success = false;
            try{
            AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase().beginTransaction();
            File currentDB = activity.getDatabasePath("barometerplus.db");
            ParcelFileDescriptor pfd = null;
            // A read-only descriptor on the chosen document.
            pfd = activity.getContentResolver().openFileDescriptor(db, "r");
            FileInputStream src = new FileInputStream(pfd.getFileDescriptor());
            // The tables are cleared only once the chosen file is open, so a file that cannot be
            // opened leaves the readings in place.
            AppDatabase.getInstance(context).clearAllTables();

            // The chosen file's bytes overwrite the whole live database file.
            FileOutputStream dst = new FileOutputStream(currentDB);

            FileChannel src1 = src.getChannel();
            FileChannel dst1 = dst.getChannel();
            dst1.transferFrom(src1, 0, src1.size());
            src.close();
            dst.close();
            src1.close();
            dst1.close();
            pfd.close();
            success = true;
            }catch (Exception e){
                success = false;
            }
            // Ends the transaction on both success and failure.
            AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase().endTransaction();
            return success;
        }
    }

    /**
     * Replaces all readings with rows from a chosen CSV file off the UI thread and reports the
     * outcome with a toast.
     */
    public class ImportCsvTask extends AsyncTask
    {

        public ProgressDialog dialog = null;
        public boolean success = false;

        @Override
        public void onPreExecute()
        {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.import_history_dialog));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Object doInBackground(Object[] p1)
        {
            return importCsv((Uri[]) p1);
        }

        public Boolean importCsv(Uri... uri) {
            success = false;
            Uri file = uri[0];
            try{
            // A URI that cannot be opened throws before anything is cleared, and the outer catch
            // handles it.
            InputStream inputStream = activity.getContentResolver().openInputStream(file);
            BufferedReader fileReader = new BufferedReader(new InputStreamReader(inputStream));
            // Cleared and locked only once the chosen file is open: a file that cannot be opened
            // leaves the readings in place and no transaction open.
            AppDatabase.getInstance(activity).clearAllTables();
            AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().beginTransaction();

            try
            {
                // Uses the default opencsv settings, comma separator and double-quote quoting,
                // matching what CSVWriter writes.
                CSVReader csvReader = new CSVReader(fileReader);
                String[] nextLine;

                // Taken from the App when missing, because each row is inserted through it.
                if(readingStore==null){
                    readingStore = ((App) activity.getApplication()).getChartStatistics();
                }
                // The readings were cleared above (clearAllTables) before the first row is read, so
                // the file replaces the data rather than adding to it.
                while ((nextLine = csvReader.readNext()) != null)
                {
                    // second field is the date, third the pressure
                    Date stamp = new Date(System.currentTimeMillis());
                    // A date that fails to parse keeps the current time, and a pressure that fails
                    // keeps 0. The header row fails on both and is dropped by the value check
                    // below.
                    try{
                        // Parses with the same pattern and Locale.US that exportCsv writes with.
                        stamp = new SimpleDateFormat(BarometerUtils.getDateTimeFormat(activity).toPattern(), Locale.US).parse(nextLine[1]);
                    }catch (Exception ex){}
                    float value = 0f;
                    try{
                        // A row with fewer than three fields throws here, is caught, and keeps
                        // value 0.
                        value = Float.parseFloat(nextLine[2]);
                    }catch (Exception ex){}

                    // Rows with a pressure of 0 are skipped, and the fourth (sea-level) column of
                    // an export is ignored.
                    if(value != 0f && stamp != null) {
                        // The parsed time is passed as both time arguments of the reading.
                        readingStore.insertReading(new PressureReading(value, stamp.getTime(), stamp.getTime()));
                    }
                }
                // closes the reader and the file's input stream under it
                csvReader.close();
                success = true;

            }catch (Exception Ex){
                Ex.printStackTrace();
                success = false;
            }
                // Ends the transaction after the inner block, whether or not the rows were read.
                AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().endTransaction();
            }catch(Exception e){
                success = false;
            }
            return success;
        }


        public void showResult(Boolean success)
        {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();

            if (success) showToast(activity.getString(R.string.import_database_success));
            else showToast(activity.getString(R.string.import_history_failed));

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onPostExecute(Object res)
        {
            showResult((Boolean) res);
        }


    }

    /**
     * Can be called from any thread: the dialog is posted to the activity's UI thread, and it
     * shows a share button only when exportSuccess is true.
     */
    public final void showDialogOnUi(String message, Uri next, boolean exportSuccess) {
        activity.runOnUiThread(
                new ResultDialog(this, message, exportSuccess, next));
    }

}
