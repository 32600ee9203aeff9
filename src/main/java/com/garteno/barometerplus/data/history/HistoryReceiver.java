package com.garteno.barometerplus.data.history;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.garteno.barometerplus.R;

import java.util.Calendar;

import app.core.ServiceLock;
import app.core.WidgetScheduler;

public class HistoryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The lock is taken when the wake lock setting is on, which is the default. Above API 25,
        // where the service is started in the foreground, it is always taken.
        if (prefs.getBoolean(context.getString(R.string.settings_key_wake_lock), true) || Build.VERSION.SDK_INT > 25) {
            ServiceLock.acquire(context);
        }
        if (prefs.getBoolean(context.getString(R.string.settings_key_pressure_track), true)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WidgetScheduler.schedule(context);
            }
            Intent history = new Intent(context, HistoryService.class);
            // The service starts a recording cycle only for this action.
            history.setAction("com.garteno.barometerplus.get_barometer_data");

            new StringBuilder().append("Alarm fired to request History service start: ")
                    .append(Calendar.getInstance().getTimeInMillis());
            // Above API 25 the service is started in the foreground with no running check. Below
            // that, a running instance is stopped and started again.
            if(Build.VERSION.SDK_INT > 25) {
                context.startForegroundService(history);
            } else  {
                if(!isServiceRunning(HistoryService.class, context)){
                    context.startService(history);
                } else {
                    //restart
                    context.stopService(history);
                    context.startService(history);
                }
            }
        }

        ServiceLock.release();
    }

    public final void stopHistoryService(Context context) {
        context.stopService(new Intent(context, HistoryService.class));
    }

    /**
     * Matches running services by class name. A match that is neither started nor has a client
     * label stops HistoryService, whatever class was passed, but the method still returns true.
     */
    public final boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (!service.started && service.clientLabel == 0) {
                    stopHistoryService(context);
                }
                return true;
            }
        }
        return false;
    }
}
