/*
 * Collects app-wide helpers around a lazily created singleton: a background CSV export of stored
 * pressure readings, pressure and altitude formatting driven by preferences, support and store
 * intents, pressure-change notifications, and checks of sensors, location, network and foreground
 * state. The export is the only instance-level path. getInstance records screen density once, the
 * caller sets the public activity field, and exportCsv stores the database and starts
 * CsvExportTask. The task writes the file off the main thread, and its result picks one of three
 * dialogs shown back on the main thread. The pressure helpers all read "sett_pressure_units" with
 * default "6" (hPa) and map keys "0" to "7" to units; an unknown key gives an empty string or
 * zero. The remaining helpers are static and keep no state, querying system services or settings
 * on each call.
 */
package com.garteno.barometerplus.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.garteno.barometerplus.App;
import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.AppDatabase;
import com.garteno.barometerplus.data.history.HistoryService;
import com.garteno.barometerplus.view.impl.AddAlertFragment;
import com.garteno.barometerplus.view.impl.HistoryChartActivity;
import com.garteno.barometerplus.view.impl.MainActivity;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.PressureReading;

import javax.inject.Inject;


public class Utils {
    /**
     * Host activity for the export task's dialogs, strings and window. getInstance does not assign
     * it, so the caller must set it before exportCsv, because CsvExportTask builds its
     * ProgressDialog from it when the task is constructed.
     */
    public Activity activity;

    /**
     * Source of the readings written by writeCsv; exportCsv overwrites it with its argument before
     * starting the task.
     */
    @Inject
    AppDatabase dataManager;

    /**
     * Shared instance created on the first getInstance call and reused afterwards.
     */
    private static Utils instance;
    /**
     * Screen density captured on the first getInstance call only; it stays 0 until then, so
     * getTwentyDpPx returns 0 before any getInstance call.
     */
    private static float density;

    /**
     * Later calls return the existing instance and ignore their activity argument, so neither
     * density nor the activity field is refreshed by them.
     */
    public static Utils getInstance(Activity activity) {
        if(instance == null) {
            instance = new Utils();
            density = activity.getResources().getDisplayMetrics().density;
        }
        return instance;
    }

    /**
     * Converts 20 dp to pixels and rounds half up by adding 0.5 before truncating: density 2.0
     * gives 40.5, truncated to 40; density 2.625 gives 53.0, giving 53.
     */
    public static int getTwentyDpPx() {
        return (int) (20 * density + 0.5f);
    }

    /**
     * Export job: onPreExecute shows a progress dialog, doInBackground runs writeCsv on a worker
     * thread, and onPostExecute reports the outcome. lowStorage and filePath are written in the
     * background and read afterwards in onPostExecute.
     */
    final class CsvExportTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Created when the task object is constructed, so the activity field must already be
         * non-null at that point.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(activity);
        private boolean lowStorage = false;
        private String filePath = "";
        private boolean success = false;

        /**
         * The string arguments are not used; the work depends only on the activity and dataManager
         * fields.
         */
        protected final Boolean doInBackground(final String... args) {
            return writeCsv();
        }

        @Override
        protected final void onPostExecute(final Boolean success) {
            // The dialog may never have been shown if the activity was finishing in onPreExecute,
            // hence the check before dismissing.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Three outcomes: written (path shown with a share option), too little free space, or
            // any other failure, including an IOException after filePath was already set.
            if(success) {
                final String message = String.format(activity.getString(R.string.csv_export_saved), filePath);
                // Copied into a local so the share listener keeps the path of this export.
                final String exportedPath = filePath;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.csv_export);
                builder.setMessage(message);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });

                builder.setNeutralButton(R.string.csv_export_share, new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        Uri uri = Uri.fromFile(new File(exportedPath));
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.csv_share_subject));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.csv_share_text), activity.getString(R.string.csv_share_subject)));

                        // Any failure to start the chooser is only logged; the dialog is dismissed
                        // either way.
                        try {
                            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.csv_export_share)));

                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });

                builder.show();

            } else if(lowStorage) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.csv_export);
                builder.setMessage(activity.getString(R.string.export_no_space));

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.csv_export);
                builder.setMessage(activity.getString(R.string.export_could_not_finish));

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }

            // Runs after every outcome, so the screen-on flag is cleared on success, low storage
            // and failure alike.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected final void onPreExecute() {
            progressDialog.setMessage(activity.getString(R.string.csv_export_wait));
            try {
                // Showing a dialog on a finishing activity is skipped, and any exception from
                // show() is swallowed so the export still proceeds.
                if(!activity.isFinishing()) {
                    progressDialog.show();
                }
            } catch(final Exception e) {
                // ignore
            }
        }

        /**
         * Builds the output path, checks free space, then writes a header row and one row per
         * stored reading. Returns the success flag, which stays false on low storage or
         * IOException.
         */
        private Boolean writeCsv() {
            success = false;
            final SimpleDateFormat dateFormat;
            // Row timestamps use the device's short date pattern plus a 24-hour or 12-hour time,
            // formatted with Locale.US.
            final String datePattern = ((SimpleDateFormat) DateFormat.getDateFormat(activity)).toLocalizedPattern();
            final String timePattern = DateFormat.is24HourFormat(activity) ? " HH:mm:ss" : " hh:mm aa";
            dateFormat = new SimpleDateFormat(datePattern + timePattern, Locale.US);

            Calendar instance = Calendar.getInstance();
            // Year, month, day and hour are joined with underscores, and minute and second follow
            // with no separator, each padded to two digits, on the 24-hour clock: "2024_03_05_140709".
            String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.US).format(instance.getTime());

            // Target folder "BarometerPlus" at the root of external storage; it is created below
            // if absent.
            final File exportDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "BarometerPlus", "");

            // external storage, the volume the export is written to
            File baseDir = Environment.getExternalStorageDirectory();
            long freeMegaBytes = baseDir.getFreeSpace() / (1024 * 1024);
            // The division is done on longs, so freeMegaBytes is a whole number and this test is
            // true only when it is 0, i.e. less than 1 MiB is free on external storage.
            if(freeMegaBytes < 0.1) {
                System.out.println("Please check"+freeMegaBytes);
                lowStorage = true;
            } else {
                // Set before the file is created, so it holds the intended path even when writing
                // later fails. Example: "…/BarometerPlus/BRPData2024_03_05_140709.csv".
                filePath = exportDir.toString() + File.separator + "BRPData" + timeStamp + ".csv";

                if(!exportDir.exists()) {
                    // The mkdirs result is not checked; a folder that cannot be created surfaces
                    // as an IOException from createNewFile.
                    exportDir.mkdirs();
                }

                try {
                    final File file = new File(exportDir, "BRPData" + timeStamp + ".csv");
                    file.createNewFile();
                    CSVWriter csvWrite = new CSVWriter(new FileWriter(file));

                    // All stored readings are loaded at once, in the order the DAO returns them.
                    List<PressureReading> curCSV = dataManager.historyDao().getAll();

                    // Header cells come from localized string resources, so column titles follow
                    // the device language.
                    final String arrStr[] = { activity.getString(R.string.sno), activity.getString(R.string.timedate_str), activity.getString(R.string.history_datagrid_amount) };
                    csvWrite.writeNext(arrStr);

                    String arrStr1[];
                    // Rows are numbered from 0; an empty history still produces a file holding
                    // only the header row.
                    if(curCSV.size() > 0) {
                        for(int i = 0; i < curCSV.size(); i++) {
                            final Date date = new Date(curCSV.get(i).getTimestamp());
                            // Each row is the index, the formatted reading time from its
                            // millisecond timestamp, and the pressure as stored, with no unit
                            // conversion.
                            arrStr1 = new String[] {String.valueOf(i), dateFormat.format(date), "" + curCSV.get(i).getPressure()};
                            csvWrite.writeNext(arrStr1);
                        }
                    }

                    csvWrite.close();
                    success = true;
                } catch (final IOException e) {
                    // the outcome is reported through the returned flag
                }
            }
            return success;
        }
    }

    /* export to CSV */
    public final void exportCsv(AppDatabase dataManager) {
        // The task reads dataManager on its worker thread, so it is assigned before the task
        // starts.
        this.dataManager = dataManager;
        // From Honeycomb on, the task runs on the shared thread pool instead of the serial default
        // executor; older releases use execute.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new CsvExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new CsvExportTask().execute("");
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    public static boolean isPackageInstalled(MainActivity activity, String packagename) {
        PackageManager pm = activity.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isNetworkAvailable(Context context) {

        // Only the Wi-Fi and mobile network types are checked; other transports count as
        // unavailable. A null NetworkInfo reached by the checks throws inside the try and yields
        // false.
        try {
            boolean status = false;
            NetworkInfo wifi = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo mobile = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Wi-Fi is tested first; mobile is examined only when Wi-Fi is not connected.
            if (wifi.isConnected()) {
                status = true;
            } else if (mobile.isConnected()) {
                status = true;
            }

            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Parses a pressure already expressed in the chosen unit and divides by the same factors
     * formatPressure multiplies by. Example: "29.921" under unit "1" gives about 1013.24,
     * formatted "1013.241". A null or non-numeric string throws from parseFloat, and an unknown
     * unit key returns "".
     */
    public static String formatPressureString(Context context, String pressureString) {
        // The value is parsed as a float and then widened, so it carries float precision only.
        double pressure = Float.parseFloat(pressureString);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "6" (hPa) applies when the user never chose a unit.
        String units = preferences.getString("sett_pressure_units", "6");

        DecimalFormat decimals2 = new DecimalFormat("0.00");
        DecimalFormat decimals3 = new DecimalFormat("0.000");

        String formattedPressure = "";
        // The conditions are independent ifs on distinct keys, so at most one assignment happens.
        if(units.contentEquals("0")) formattedPressure = decimals2.format(pressure); // mbar
        if(units.contentEquals("1")) formattedPressure = decimals3.format( pressure / 0.029529988765716553 ); // inHg
        if(units.contentEquals("2")) formattedPressure = decimals3.format( pressure / 0.10000000149011612 ); // kPa
        if(units.contentEquals("3")) formattedPressure = decimals3.format( pressure /  0.0009869232308119535 ); // atm
        if(units.contentEquals("4")) formattedPressure = decimals2.format( pressure / 0.7500616908073425 ); // torr
        if(units.contentEquals("5")) formattedPressure = decimals3.format( pressure / 0.014503774233162403 ); // psi
        if(units.contentEquals("6")) formattedPressure = decimals2.format( pressure ); // hPa
        if(units.contentEquals("7")) formattedPressure = decimals2.format( pressure / 0.7500616908073425 ); // mmHg

        return formattedPressure;
    }

    /**
     * Converts a value in hPa into the user's unit; mbar and hPa get one decimal place, the other
     * units two or three.
     */
    public static String formatPressure(Context context, double pressure) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String units = preferences.getString("sett_pressure_units", "6");

        DecimalFormat decimals = new DecimalFormat("0.0");
        DecimalFormat decimals2 = new DecimalFormat("0.00");
        DecimalFormat decimals3 = new DecimalFormat("0.000");

        String formattedPressure = "";
        // DecimalFormat uses the default locale, so the decimal separator may be a comma. Example:
        // 1013.25 hPa gives "29.921" for unit "1" and "760.00" for unit "4". An unknown unit key
        // returns an empty string.
        if(units.contentEquals("0")) formattedPressure = decimals.format(pressure); // mbar
        if(units.contentEquals("1")) formattedPressure = decimals3.format( pressure * 0.029529988747594542 ); // inHg
        if(units.contentEquals("2")) formattedPressure = decimals2.format( pressure * 0.10000000149011612 ); // kPa
        if(units.contentEquals("3")) formattedPressure = decimals3.format( pressure *  0.0009869232308119535 ); // atm
        if(units.contentEquals("4")) formattedPressure = decimals2.format( pressure * 0.7500616908073425 ); // torr
        if(units.contentEquals("5")) formattedPressure = decimals3.format( pressure * 0.014503774233162403 ); // psi
        if(units.contentEquals("6")) formattedPressure = decimals.format( pressure ); // hPa
        if(units.contentEquals("7")) formattedPressure = decimals2.format( pressure * 0.7500616908073425 ); // mmHg

        return formattedPressure;
    }

    /**
     * Reads "sett_alimeter_units", defaulting to "0" (feet); "1" keeps meters. Example: 100 m in
     * feet is 328.08, shown as "328.1 ft". Any other key leaves the value 0 and the unit empty,
     * giving "0.0 ".
     */
    public static String formatAltitude(MainActivity context, double altitude){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String units = preferences.getString("sett_alimeter_units", "0");
        String unitL="";
        float value_alt = 0;
        DecimalFormat decimals = new DecimalFormat("0.0");

        if(units.contentEquals("1")) {
            unitL="m";
            // Narrowed to float before formatting, so very large altitudes lose precision.
            value_alt=(float)altitude;
        }

        if(units.contentEquals("0")){
            unitL="ft";
            value_alt =(float) (altitude *3.2808);
        }

        return decimals.format(value_alt) + " " + unitL;
    }

    /**
     * Same conversions as formatPressure, but mbar and hPa get two decimals and kPa three.
     * Example: 1013.25 hPa under unit "2" gives 101.325, shown "101.325".
     */
    public static String formatPressureRounded(Context context, double pressure) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String units = preferences.getString("sett_pressure_units", "6");

        DecimalFormat decimals2 = new DecimalFormat("0.00");
        DecimalFormat decimals3 = new DecimalFormat("0.000");

        String formattedPressure = "";
        if(units.contentEquals("0")) formattedPressure = decimals2.format(pressure); // mbar
        if(units.contentEquals("1")) formattedPressure = decimals3.format( pressure * 0.029529988747594542 ); // inHg
        if(units.contentEquals("2")) formattedPressure = decimals3.format( pressure * 0.10000000149011612 ); // kPa
        if(units.contentEquals("3")) formattedPressure = decimals3.format( pressure *  0.0009869232308119535 ); // atm
        if(units.contentEquals("4")) formattedPressure = decimals2.format( pressure * 0.7500616908073425 ); // torr
        if(units.contentEquals("5")) formattedPressure = decimals3.format( pressure * 0.014503774233162403 ); // psi
        if(units.contentEquals("6")) formattedPressure = decimals2.format( pressure ); // hPa
        if(units.contentEquals("7")) formattedPressure = decimals2.format( pressure * 0.7500616908073425 ); // mmHg

        return formattedPressure;
    }

    /**
     * Unit "0" is labelled "mb" although its formatting matches hPa; an unknown key yields an
     * empty label.
     */
    public static String getPressureUnitLabel(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String units = preferences.getString("sett_pressure_units", "6");
        String uLabel = "";

        if(units.contentEquals("0")) uLabel = "mb";
        else if(units.contentEquals("1")) uLabel = "inHg";
        else if(units.contentEquals("2")) uLabel = "kPa";
        else if(units.contentEquals("3")) uLabel = "atm";
        else if(units.contentEquals("4")) uLabel = "Torr";
        else if(units.contentEquals("5")) uLabel = "psi";
        else if(units.contentEquals("6")) uLabel = "hPa";
        else if(units.contentEquals("7")) uLabel = "mmHg";

        return uLabel;
    }

    /**
     * Float version of the formatPressure factors for chart values, with no rounding. Any key
     * other than "0" to "7" returns 0.
     */
    public static float convertPressure(HistoryChartActivity context, float pressure) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String units = preferences.getString("sett_pressure_units", "6");

        float formattedPressure = 0;
        if(units.contentEquals("0")) formattedPressure = pressure; // mbar
        if(units.contentEquals("1")) formattedPressure = pressure * 0.029529988f; // inHg
        if(units.contentEquals("2")) formattedPressure = pressure * 0.1f; // kPa
        if(units.contentEquals("3")) formattedPressure = pressure * 0.0009869232f; // atm
        if(units.contentEquals("4")) formattedPressure = pressure * 0.7500617f; // torr
        if(units.contentEquals("5")) formattedPressure = pressure * 0.014503774f; // psi
        if(units.contentEquals("6")) formattedPressure = pressure; // hPa
        if(units.contentEquals("7")) formattedPressure = pressure * 0.7500617f; // mmHg

        return formattedPressure;
    }


    /**
     * Mutates the passed intent by setting a store search URI, and returns the same object so
     * calls can be chained.
     */
    public static Intent withMarketSearchUri(Intent intent){
        intent.setData(Uri.parse("market://search?q=com.garteno"));
        return intent;
    }

    /**
     * Returns the serial or ANDROID_ID with each "." and "/" replaced by "_"; for example
     * "ab.cd/ef" becomes "ab_cd_ef".
     */
    private static String getDeviceId(MainActivity activity) {
        String deviceId;

        try {
            // Build.SERIAL is read by reflection. The fallback to ANDROID_ID covers an empty or
            // unknown serial and any failure reading the field.
            deviceId = (String) Build.class.getField("SERIAL").get(null);

            if(TextUtils.isEmpty(deviceId) || Build.UNKNOWN.equals(deviceId)) {
                deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

        } catch (Exception ignored) {
            deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId.replace(".", "_").replace("/", "_");
    }

    /**
     * Opens a chooser for an ACTION_SENDTO intent whose target comes from the about_support_url
     * string resource. The body lists model, OS release and API level, app version, package and
     * device id.
     */
    public static void sendSupportEmail(MainActivity activity)
    {
        String packageName = activity.getPackageName();
        PackageManager pm = activity.getPackageManager();
        String version;
        try {
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback version text used when the app's own package info cannot be read.
            version = "2.x.x";
        }

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(activity.getString(R.string.about_support_url)));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.about_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                "\n\nDevice model:" + android.os.Build.MODEL +
                        "\nDevice firmware:" + android.os.Build.VERSION.RELEASE + "-" + android.os.Build.VERSION.SDK_INT +
                        "\nSoftware version:" + version +
                        "\nPackage:" + activity.getPackageName() +
                        "\nDevice ID:" + getDeviceId(activity));

        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.about_email_subject)));
    }

    public static void openAppStore(MainActivity activity)
    {
        // determine app title/package name to be used for application link
        String packageName = activity.getPackageName();

        // try market://
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + packageName));

        try {
            activity.startActivity(marketIntent);
        } catch (Exception e) {

            // if that fails, open the developer website
            marketIntent.setData(Uri.parse("http://developer-site.example"));
            activity.startActivity(marketIntent);
        }
    }

    /** show pressure change notification */
    public static void showPressureNotification(HistoryService context,
                                                String title,
                                                String text,
                                                String soundUri,
                                                boolean vibrate,
                                                int id) {

        // intent which will handle notification clicks
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        // Base channel id and name; on Android O and later it gets the sound URI's last path
        // segment appended. Each distinct sound therefore has its own channel, since a channel's
        // sound is fixed once created.
        String channel = "Pressure Change";

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // A sound URI of five characters or fewer is treated as no custom sound. Example:
            // ".../audio/media/12" splits on "/" with more than two parts, giving channel
            // "Pressure Change 12".
            if(soundUri != null && soundUri.length() > 5) {
                String arr[] = soundUri.split("/");
                if(arr.length > 2) {
                    channel = channel+" "+arr[arr.length-1];
                }
            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channel);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // An existing channel is reused unchanged, so vibrate only takes effect when the
            // channel is first created; later calls with a different vibrate value do not alter
            // it.
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(channel, channel, importance);
                notificationChannel.setLightColor(Color.YELLOW);
                if(vibrate) {
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
                }
                if(soundUri != null && soundUri.length() > 5) {
                    notificationChannel.setSound(Uri.parse(soundUri),audioAttributes);
                }
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder (context, channel)
                .setContentIntent(intent)
                .setContentTitle(title) // set notification title text
                .setContentText(text) // set notification body/content text
                .setChannelId(channel)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLights(Color.YELLOW,500,500)
                .setAutoCancel(true) // notification cancelled when clicked
                 .setOngoing(false);

        // Builder-level vibration, sound and lights cover releases before O, where no channel
        // exists.
        if(vibrate) {
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        }

        // set sound if not default
        if(soundUri != null && soundUri.length() > 5) {
            builder.setSound(Uri.parse(soundUri));
        }

        // create intent that dismisses notification
        int notificationId = 4;
        // The delete intent carries a fixed 4 under "notification-id", independent of the id used
        // to post the notification.
        Intent intentDismiss = new Intent("com.garteno.barometerplus.synchronizednotifications.DISMISS");
        intentDismiss.putExtra("notification-id", notificationId);

        // Request code 0 with FLAG_UPDATE_CURRENT means every post reuses one PendingIntent and
        // refreshes its extras.
        PendingIntent pendingIntentDismiss = PendingIntent.getService(context, 0, intentDismiss, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(pendingIntentDismiss);
        // Posting with an id already shown replaces that notification.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    // constant 0.0065 is the ISA constant normal temperature lapse rate, per International Standard Atmosphere
    // constant 288.15 is the ISA constant sea level temperature in Kelvin
    public static double adjustPressureToAltitude(double altitude, double pressure) {
        // Converts station pressure to sea-level pressure. Altitude 0 returns the pressure
        // unchanged; 1000 at 100 m gives about 1011.9. At or above about 44331 m the base is zero
        // or negative, giving an infinite or NaN result.
        double ugl = 1 - (0.0065 * altitude / 288.15);
        double val = Math.pow(ugl, 5.255781292873008);
        return pressure / val;
    }

    public static double metersToFeet(double meters) {
        // Same factor formatAltitude uses, e.g. 10 m gives 32.808 ft.
        return meters * 3.2808;
    }

    public static boolean isNightTime() {
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        // The added 1 shifts the range to 1 through 24, so "night" covers clock hours 18:00
        // through 04:59. For example, hour 18 becomes 19 (night) and hour 5 becomes 6 (day).
        int currentTime = cal.get(Calendar.HOUR_OF_DAY) + 1;
        return (currentTime > 18 || currentTime < 6);
    }

    public static boolean isLocationEnabled(ContextWrapper context) {
        int locationMode = 0;

        boolean locationEnabled;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            try {
                // If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF,
                // so location counts as disabled.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            locationEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

        } else {
            // Before KitKat, location is on when any provider is listed in the allowed-providers
            // string.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationEnabled = !TextUtils.isEmpty(locationProviders);

        }

        final boolean coarsePermissionCheck = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        final boolean finePermissionCheck = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        // True only when location is on and at least one of coarse or fine permission is granted.
        return (locationEnabled && (coarsePermissionCheck || finePermissionCheck));
    }

    public static boolean isPermissionCheckRequired() {
        // True below Froyo or from Marshmallow on, and false for the API levels in between.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /** get date/time format to display */
    public static SimpleDateFormat getDateTimeFormat(Context context) {
        final SimpleDateFormat sdf;
        // Uses the same date and time patterns as the CSV export, but with the default locale
        // instead of Locale.US.
        final String datePattern = ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern();
        final String timePattern = DateFormat.is24HourFormat(context) ? " HH:mm:ss" : " hh:mm aa";
        sdf = new SimpleDateFormat(datePattern + timePattern);

        return sdf;
    }
    /**
     * Caches whether temperature, humidity and pressure sensors exist under "sensor_temp",
     * "sensor_hum" and "sensor_pres". Each write is applied separately and asynchronously.
     */
    public static void saveSensorAvailability(App context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        boolean tempAvailable = sensorManager.getSensorList(Sensor.TYPE_AMBIENT_TEMPERATURE).size() > 0;
        boolean humAvailable = sensorManager.getSensorList(Sensor.TYPE_RELATIVE_HUMIDITY).size() > 0;
        boolean presAvailable = sensorManager.getSensorList(Sensor.TYPE_PRESSURE).size() > 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("sensor_temp", tempAvailable).apply();
        preferences.edit().putBoolean("sensor_hum", humAvailable).apply();
        preferences.edit().putBoolean("sensor_pres", presAvailable).apply();
    }

    /**
     * Queries the sensor service on each call rather than reading the cached "sensor_temp"
     * preference.
     */
    public static boolean hasTemperatureSensor(MainActivity context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm.getSensorList(Sensor.TYPE_AMBIENT_TEMPERATURE).size() > 0;
    }

    public static boolean hasHumiditySensor(MainActivity context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm.getSensorList(Sensor.TYPE_RELATIVE_HUMIDITY).size() > 0;
    }

    /** get relative humidity from temperature and dew point temperature (in Celsius) */
    public static float relativeHumidity(float temp, float dewpoint) {
        double constA = 17.625;
        double constB = 243.04;

        // The result is the ratio of the dew-point term to the temperature term, times 100.
        // Example: 20 °C with dew point 10 °C gives a ≈ 2.007 and b ≈ 3.820, so about 52.5%. Equal
        // inputs give exactly 100.
        double a = Math.exp( (constA * dewpoint) / (constB + dewpoint) );
        double b = Math.exp( (constA * temp) / (constB + temp ) );
        float rh = (float) ((a / b) * 100);
        // A dew point above the temperature would exceed 100, so the result is capped at 100;
        // there is no lower bound.
        if(rh <= 100.0f) {
            return rh;
        } else {
            rh = 100.0f;
            return rh;
        }
    }

    // Samsung device running API level 16
    public static boolean isSamsungAndroid4() {
        final String manufacturer = android.os.Build.MANUFACTURER;
        // The manufacturer match ignores case.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN && manufacturer.equalsIgnoreCase("samsung");
    }

    public static boolean isFragmentActive(AddAlertFragment frag) {

        // The checks short-circuit in order, so getActivity is only called on a non-null, added
        // fragment.
        return frag != null && frag.isAdded() && frag.getActivity() != null && !frag.getActivity().isFinishing();

    }

    /**
     * Unlike getDeviceId, it returns the serial as is, including Build.UNKNOWN, and falls back to
     * ANDROID_ID only for an empty serial or a reflection failure.
     */
    public static String getDeviceSerial(MainActivity activity) {
        try {
            String serial = (String) Build.class.getField("SERIAL").get(null);
            if (TextUtils.isEmpty(serial)){
                return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }else
                return serial;
        } catch (Exception ignored) {
            return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static boolean isAppInForeground(Application application) {
        final ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (runningAppProcesses == null) {
            return false;
        }

        for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            // Only a process named exactly like the package counts, so processes with a suffixed
            // name are never matched.
            if (runningAppProcessInfo.processName.equals(application.getPackageName()) && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }
}
