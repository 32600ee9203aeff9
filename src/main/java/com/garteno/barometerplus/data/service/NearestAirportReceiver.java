package com.garteno.barometerplus.data.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.garteno.barometerplus.R;

import java.util.Calendar;

import app.core.AppSettings;
import app.core.QnhAlarmScheduler;
import app.core.ServiceLock;

public class NearestAirportReceiver extends BroadcastReceiver {
    public static final String TAG = NearestAirportReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The wake lock setting defaults to true. Above API 25 it is ignored and the lock is
        // always taken.
        if (prefs.getBoolean(context.getString(R.string.settings_key_wake_lock), true) || Build.VERSION.SDK_INT > 25){
            ServiceLock.acquire(context);
        }

        // From API 19 the next alarm is set again on every firing (cancelled when the feature is off).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            QnhAlarmScheduler.schedule(context);
        }
        Intent nearestAirport = new Intent(context, NearestAirportService.class);
        if(new AppSettings(context).isQnhAuto()) {
            //enabled, checking
            new StringBuilder().append("Alarm fired NearestAirportService start: ")
                    .append(Calendar.getInstance().getTimeInMillis());
            // On API 26 and later a foreground start is requested with no running check. Earlier
            // versions restart a running instance by stopping and then starting it.
            if(Build.VERSION.SDK_INT > 25) {
                context.startForegroundService(nearestAirport);
            } else if(!isServiceRunning(NearestAirportService.class, context)) {
                context.startService(nearestAirport);
            } else {
                //restart
                context.stopService(nearestAirport);
                context.startService(nearestAirport);
            }
        }
        else if(isServiceRunning(NearestAirportService.class, context)){
            //disabled but running, cancelling
            context.stopService(nearestAirport);
        }

        ServiceLock.release();
    }

    public final void stopNearestAirportService(Context context) {
        context.stopService(new Intent(context, NearestAirportService.class));
    }

    /**
     * Scans the running services for a matching class name. A match counts as running even when it
     * is neither started nor labelled, and in that case NearestAirportService is stopped first.
     * Returns false when nothing matches.
     */
    public final boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (!service.started && service.clientLabel == 0) {
                    stopNearestAirportService(context);
                }
                return true;
            }
        }
        return false;
    }
}
