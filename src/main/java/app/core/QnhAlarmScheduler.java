/*
 * Schedules or cancels a one-shot alarm that starts NearestAirportService as a foreground service,
 * following the auto-QNH settings. schedule reads whether auto mode is on and either cancels the
 * alarm or converts the chosen interval to milliseconds and sets it. The three PendingIntent
 * lookups use the same intent and request code, so they address one shared PendingIntent; only
 * their flags differ.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.service.NearestAirportService;

public class QnhAlarmScheduler {
    public Context context;

    public QnhAlarmScheduler(Context context) {
        this.context = context;
    }

    public static long getIntervalMillis(final Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is an index into the interval array, not minutes; "0" when never set.
        String intervalMinuteString = sharedPreferences.getString(
                context.getString(R.string.settings_key_qnh_auto_interval), "0");
        // A non-numeric preference or an index past the array end throws here.
        String intervalValueStr = context.getResources().getStringArray(
                R.array.sett_qnh_auto_interval_minute)[Integer.parseInt(intervalMinuteString)];

        // The array element is in minutes: an element "15" gives 15 * 60000 = 900000 ms.
        return Long.parseLong(intervalValueStr) * 60000L;
    }

    public static void schedule(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Auto mode counts as on when the setting was never saved.
        boolean autoQnh = sharedPreferences.getBoolean(context.getString(R.string.settings_key_qnh_auto), true);

        // If it's set to manual, stop the service
        if (!autoQnh) {
            new QnhAlarmScheduler(context).cancelAlarm();
        } else {
            long intervalMillis = getIntervalMillis(context);
            new QnhAlarmScheduler(context).scheduleAlarm(context, intervalMillis);
        }
    }

    public final boolean hasPendingAlarm() {
        Intent startServiceIntent = new Intent(context, NearestAirportService.class);
        // FLAG_NO_CREATE returns null instead of creating one, so this checks without side
        // effects; Android 12 and later require a mutability flag, hence FLAG_IMMUTABLE there.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? (PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.FLAG_NO_CREATE;
        PendingIntent pendingIntent = PendingIntent.getForegroundService(context, 123458, startServiceIntent,
                pendingFlags);
        return pendingIntent != null;
    }

    public void scheduleAlarm(Context context, long intervalMillis) {
        // Set the alarm here.
        Intent startServiceIntent = new Intent(context, NearestAirportService.class);
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and makes a new one, so an
        // alarm set earlier with the old one no longer starts the service.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.FLAG_CANCEL_CURRENT;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getForegroundService(context, 123458, startServiceIntent,
                pendingFlags);
        // -1 cancels instead of scheduling.
        if (intervalMillis != -1L) {
            // Wall-clock trigger time; a 900000 ms interval fires 15 minutes from now.
            long triggerAtMillis = System.currentTimeMillis() + intervalMillis;

            // When alarms may not be scheduled nothing is set, and the earlier PendingIntent was
            // already cancelled by the lookup above, so no alarm remains.
            boolean canScheduleAlarms = BarometerUtils.canScheduleAlarms(context);
            if (!canScheduleAlarms) {
                // Do nothing..
            } else {
                // Intervals up to 30 minutes use an alarm clock, longer ones an exact alarm.
                if (intervalMillis <= (60 * 1000 * 30)) {
                    // Exactly 30 minutes (1800000 ms) still takes this branch; the same
                    // PendingIntent also serves as the alarm's show intent.
                    AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(triggerAtMillis,
                            pendingIntent);
                    alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
                } else {
                    // RTC_WAKEUP uses wall-clock time and wakes the device; the AllowWhileIdle
                    // variant can also fire in Doze.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                }

            }
        } else {
            cancelAlarm();
        }
    }

    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent startServiceIntent = new Intent(context, NearestAirportService.class);
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_UPDATE_CURRENT creates one when none exists; cancelling the PendingIntent as well
        // as the alarm makes hasPendingAlarm return false afterwards.
        PendingIntent pendingIntent = PendingIntent.getForegroundService(context, 123458, startServiceIntent,
                pendingFlags);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
