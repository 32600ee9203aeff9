/*
 * Combines a GPS listener with a looper timer. onLocationChanged only stores the latest fix, and
 * each timer tick turns that fix into a message for the current target. Location updates are
 * requested only when fine location permission is granted. Without that permission the timer still
 * ticks, but send finds no fix and sends nothing. cancel removes both the pending tick and the
 * location registration.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;

/**
 * The GPS altitude of the main screen: listens to GPS fixes and, every period, sends the target
 * handler a message what == 1 whose data holds "elevation" (the fix's altitude, metres),
 * "msl_elevation" and "msl_elevation_available" (altitude above mean sea level, where the fix has
 * one). With repeating false only the first period sends. A start while a repeating task runs hands
 * its messages to the new target and keeps the running period, so calls faster than the period (one
 * per pressure reading) don't hold the ticks back.
 */
public class RepeatingTask implements LocationListener {

    public final Context context;
    public Handler target;
    public final boolean repeating;
    public Handler timer;
    public Runnable tick;
    public LocationManager locationManager;
    public Location lastFix;

    public RepeatingTask(Context context, Handler target, boolean repeating) {
        this.context = context.getApplicationContext();
        this.target = target;
        this.repeating = repeating;
    }

    public void start(long periodMillis, Looper looper, Handler target) {
        this.target = target;
        // Only the target is swapped here; the running timer keeps its original period and looper,
        // even if this call passes different ones.
        if (tick != null && repeating) {
            return;
        }
        // Clears any earlier tick and listener, so a restart never leaves two timers or two GPS
        // registrations.
        cancel();
        this.timer = new Handler(looper);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                // Fixes arrive on the given looper. If the GPS provider is missing or permission
                // is refused, this throws, and then only the timer runs.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, periodMillis, 0f, this, looper);
            } catch (IllegalArgumentException | SecurityException e) {
                locationManager = null;
            }
        }
        tick = new Runnable() {
            @Override
            public void run() {
                send();
                // The identity check stops a superseded Runnable from posting itself again: cancel
                // sets tick to null and a later start assigns a new one.
                if (repeating && tick == this) {
                    timer.postDelayed(this, periodMillis);
                }
            }
        };
        timer.postDelayed(tick, periodMillis);
    }

    public void cancel() {
        if (timer != null && tick != null) {
            timer.removeCallbacks(tick);
        }
        tick = null;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    public final void send() {
        Location fix = lastFix;
        // Nothing is sent without an altitude-bearing fix and a target, but a repeating tick still
        // reschedules.
        if (fix == null || !fix.hasAltitude() || target == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putFloat("elevation", (float) fix.getAltitude());
        // The mean-sea-level accessors exist from API 34; below that, or when the fix lacks such a
        // value, the flag is false and msl_elevation is 0.
        boolean hasMsl = Build.VERSION.SDK_INT >= 34 && fix.hasMslAltitude();
        data.putBoolean("msl_elevation_available", hasMsl);
        data.putFloat("msl_elevation", hasMsl ? (float) fix.getMslAltitudeMeters() : 0f);
        Message message = target.obtainMessage(1);
        message.setData(data);
        target.sendMessage(message);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastFix = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
