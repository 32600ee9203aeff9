/*
 * Arms and disarms the background history-recording alarm, and holds AlarmScheduling, the arm and
 * disarm code it shares with WidgetRefresher. schedule reads fresh settings on every call and
 * hands the interval to arm, which sets a single firing; each firing must call schedule again to
 * keep the cycle going.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The alarm of background history recording: fires HistoryReceiver after the pressure-track
 * interval (the receiver starts HistoryService, which records a reading).
 */
public class WidgetScheduler {

    public static final String RECEIVER = "com.garteno.barometerplus.data.history.HistoryReceiver";
    public static final int REQUEST_CODE = 123456;

    public final Context context;

    public WidgetScheduler(Context context) {
        this.context = context;
    }

    /** Arms the alarm at the pressure-track interval, or cancels it when that is -1 or off. */
    public static void schedule(Context context) {
        AppSettings settings = new AppSettings(context);
        WidgetScheduler scheduler = new WidgetScheduler(context);
        // With tracking off, the interval is never read and the alarm is cancelled outright.
        if (settings.isPressureTrack()) {
            AlarmScheduling.arm(context, scheduler.pendingIntent(), settings.getPressureTrackIntervalMillis());
        } else {
            scheduler.cancel();
        }
    }

    public void cancel() {
        AlarmScheduling.disarm(context, pendingIntent());
    }

    public final PendingIntent pendingIntent() {
        Intent intent = new Intent().setComponent(new ComponentName(context, RECEIVER));
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, AlarmScheduling.FLAGS);
    }

    /** The arming shared with WidgetRefresher (same rules as QnhAlarmScheduler.scheduleAlarm). */
    public static final class AlarmScheduling {

        /**
         * From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
         * added there. FLAG_UPDATE_CURRENT reuses the one PendingIntent for a given request code
         * and intent.
         */
        public static final int FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.FLAG_UPDATE_CURRENT;

        private AlarmScheduling() {
        }

        public static void arm(Context context, PendingIntent pendingIntent, long intervalMillis) {
            // A zero or negative interval, such as a disabled setting of -1, cancels the alarm
            // instead of arming it.
            if (intervalMillis <= 0L) {
                disarm(context, pendingIntent);
                return;
            }
            // When exact alarms are not permitted, nothing is armed and any existing alarm is left
            // as it is.
            if (!BarometerUtils.canScheduleAlarms(context)) {
                return;
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Uses wall-clock time, matching the RTC bases of both alarm kinds below. For example,
            // a 15-minute interval triggers 900000 ms from now and takes the alarm-clock branch.
            long triggerAtMillis = System.currentTimeMillis() + intervalMillis;
            // Up to 30 minutes an alarm clock, longer intervals an exact alarm; each firing
            // schedules the next one.
            if (intervalMillis <= 30 * 60 * 1000L) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, pendingIntent), pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
        }

        public static void disarm(Context context, PendingIntent pendingIntent) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well means a later getBroadcast creates a new token
            // instead of returning the cancelled one.
            pendingIntent.cancel();
        }
    }
}
