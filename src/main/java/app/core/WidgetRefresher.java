/*
 * Builds the widget alarm's PendingIntent from an explicit component and a fixed request code, and
 * passes it to WidgetScheduler.AlarmScheduling to arm or disarm. The flags are shared, so every
 * call yields a matching intent, and cancel clears what schedule armed.
 */
package app.core;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The alarm of the home-screen widgets: fires BaroWidgetReceiver after the widget interval (the
 * receiver starts BaroWidgetService, which samples the sensor and updates the widgets).
 */
public class WidgetRefresher {

    public static final String RECEIVER = "com.garteno.barometerplus.data.widget.BaroWidgetReceiver";
    /**
     * Differs from the history alarm's request code, which, together with the different component,
     * keeps the two PendingIntents apart.
     */
    public static final int REQUEST_CODE = 123457;

    public final Context context;

    public WidgetRefresher(Context context) {
        this.context = context;
    }

    /** Arms the alarm at the widget interval, or cancels it when that is -1. */
    public static void schedule(Context context) {
        WidgetRefresher refresher = new WidgetRefresher(context);
        WidgetScheduler.AlarmScheduling.arm(context, refresher.pendingIntent(),
                new AppSettings(context).getWidgetIntervalMillis());
    }

    public void cancel() {
        WidgetScheduler.AlarmScheduling.disarm(context, pendingIntent());
    }

    public final PendingIntent pendingIntent() {
        Intent intent = new Intent().setComponent(new ComponentName(context, RECEIVER));
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, WidgetScheduler.AlarmScheduling.FLAGS);
    }
}
