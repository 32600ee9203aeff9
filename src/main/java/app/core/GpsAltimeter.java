/*
 * Fills the elevation setting from GPS. start() first drops any earlier registration. Then, if
 * fine location is granted, it asks the GPS provider for fixes with no minimum distance. Each fix
 * that has an altitude is formatted and written to the target field, or to the preferences when
 * there is no target. stop() unregisters, and a one-shot altimeter calls it after its first usable
 * fix. Fixes without any altitude are ignored and do not end a one-shot run.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;

import androidx.core.content.ContextCompat;

import com.garteno.barometerplus.R;

import java.util.Locale;

/**
 * The settings screen's GPS altimeter: listens to GPS fixes and writes each fix's altitude (metres,
 * two decimals) into the elevation preference it is given, or straight into the preferences under
 * the elevation key when it has none. With repeating false it stops after the first altitude; with
 * mslAltitude true it takes the altitude above mean sea level where the fix has one (API 34+).
 * Without the fine-location permission it does nothing.
 */
public class GpsAltimeter implements LocationListener {

    public final Context context;
    public final SharedPreferences prefs;
    public final boolean repeating;
    public final boolean mslAltitude;
    /**
     * Replaced by each start(); when it is null, fixes go to the preferences instead.
     */
    public EditTextPreference target;
    /**
     * Non-null only while updates are registered; stop() checks it.
     */
    public LocationManager locationManager;

    public GpsAltimeter(Context context, SharedPreferences prefs, boolean repeating, boolean mslAltitude,
                        EditTextPreference target) {
        // Application context, so a listener left registered does not hold an activity.
        this.context = context.getApplicationContext();
        this.prefs = prefs;
        this.repeating = repeating;
        this.mslAltitude = mslAltitude;
        this.target = target;
    }

    /** Listens to GPS fixes at most every periodMillis on the given looper (the main one when null). */
    public void start(int periodMillis, Looper looper, EditTextPreference target) {
        // Ensures only one registration exists when start is called again.
        stop();
        this.target = target;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, periodMillis, 0f, this,
                    looper != null ? looper : Looper.getMainLooper());
        } catch (IllegalArgumentException | SecurityException e) {
            // A missing GPS provider or a revoked permission leaves the altimeter stopped instead
            // of crashing.
            locationManager = null;
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        double altitude;
        // The mean-sea-level altitude needs API 34 and a fix that carries it; otherwise the plain
        // altitude is used.
        if (mslAltitude && Build.VERSION.SDK_INT >= 34 && location.hasMslAltitude()) {
            altitude = location.getMslAltitudeMeters();
        } else if (location.hasAltitude()) {
            altitude = location.getAltitude();
        } else {
            return;
        }
        // Locale.US keeps a dot as the decimal separator: 123.456 becomes "123.46".
        String text = String.format(Locale.US, "%.2f", altitude);
        if (target != null) {
            target.setText(text);
        } else {
            prefs.edit().putString(context.getString(R.string.settings_key_elevation), text).apply();
        }
        if (!repeating) {
            stop();
        }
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
