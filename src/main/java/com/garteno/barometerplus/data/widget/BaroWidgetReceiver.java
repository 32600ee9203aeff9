package com.garteno.barometerplus.data.widget;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.garteno.barometerplus.R;

import java.util.Calendar;

import app.core.WidgetRefresher;
import app.core.ServiceLock;

public class BaroWidgetReceiver extends BroadcastReceiver {
    public static final String TAG = BaroWidgetReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder().append("Alarm fired to request BaroWidgetService start: ")
                .append(Calendar.getInstance().getTimeInMillis());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The wake lock setting defaults to true. It is bypassed above API 25, where the service
        // runs in the foreground.
        if(prefs.getBoolean(context.getString(R.string.settings_key_wake_lock), true) || Build.VERSION.SDK_INT > 25) {
            ServiceLock.acquire(context);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WidgetRefresher.schedule(context);
        }
        Intent baroWidget = new Intent(context, BaroWidgetService.class);
        // No setting gates this step, so every alarm either starts or restarts the widget service.
        if(Build.VERSION.SDK_INT > 25) {
            context.startForegroundService(baroWidget);
        } else if(!isServiceRunning(BaroWidgetService.class, context)) {
            context.startService(baroWidget);
        } else {
            //restart service
            context.stopService(baroWidget);
            context.startService(baroWidget);
        }
        ServiceLock.release();
    }

    public final void stopBaroWidgetService(Context context) {
        context.stopService(new Intent(context, BaroWidgetService.class));
    }

    /**
     * Returns true when a running service matches the class name. If that match is neither started
     * nor has a client label, stopBaroWidgetService runs first and the match still counts as
     * running, so onReceive then stops and starts the service again.
     */
    public final boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (!service.started && service.clientLabel == 0) {
                    stopBaroWidgetService(context);
                }
                return true;
            }
        }
        return false;
    }
}
