/*
 * Takes one barometer reading for the home-screen widget and hands it to BaroWidgetProvider. Each
 * start command reschedules the widget refresh and may take a wake lock. It also looks up the last
 * known location when the "my area" setting is on, then registers a pressure listener. The fifth
 * sensor reading is adjusted by the stored offset, saved and broadcast to the provider with the
 * nearest known station, after which stopAll unregisters the listener and ends the service. A
 * missing sensor or a fifth reading below 280 also ends it through stopAll, without a broadcast.
 */
package com.garteno.barometerplus.data.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import com.garteno.barometerplus.R;

import java.util.ArrayList;

import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.ComponentFactory;
import app.core.ContextModule;
import app.core.ForegroundServiceHelper;
import app.core.HistoryDatabase;
import com.google.android.gms.tasks.CancellationTokenSource;
import javax.inject.Inject;
import com.google.android.gms.location.LocationServices;
import app.core.Place2;
import app.core.PlaceNameUtils;
import app.core.ServiceLock;
import app.core.WidgetRefresher;

public class BaroWidgetService extends Service implements SensorEventListener {

    /**
     * Set by registerSensor and cleared when the listener is unregistered, so null means no
     * listener is active.
     */
    public SensorManager sensorManager;

    @Inject
    AppSettings store;

    /**
     * Raw value of the most recent event; publishUpdate reads it after the fifth.
     */
    public float latestPressure = 0;
    public Place2 currentPlace;
    public Location lastLocation;
    public CancellationTokenSource cancellationSource;
    /**
     * Counters for the five-reading wait; restart resets both so each start waits for five fresh
     * events.
     */
    public boolean sampleReady = false;
    public int sampleCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Injection runs before anything reads store, and the notice follows so the service is
        // foreground from its creation.
        injectDependencies();
        startForegroundNotice();

        super.onCreate();
    }

    /**
     * Repeats the cleanup of stopAll except stopSelf; unregisterSensor skips the listener when
     * stopAll has already removed it.
     */
    @Override
    public void onDestroy() {
        unregisterSensor();
        
        stopForeground(true);

        ServiceLock.release();

        if (cancellationSource != null) {
            cancellationSource.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) return;
        if (event.sensor.getType() != Sensor.TYPE_PRESSURE) return;
        if (event.values == null) return;

        // For a TYPE_PRESSURE event, values[0] is the pressure in hPa.
        latestPressure = event.values[0];

        // act only on every fifth reading
        sampleCount++;
        // Example: events one to four only update latestPressure; the fifth sets sampleReady,
        // resets both counters and acts on that fifth value.
        if (sampleCount >= 5) sampleReady = true;
        if (!sampleReady) return;

        sampleReady = false;
        sampleCount = 0;

        // A reading of 280 or more publishes and stops; anything lower stops without a broadcast.
        if (latestPressure >= 280.0F) {
            publishUpdate();
        } else {
            stopAll();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service; each start runs restart again.
        super.onStartCommand(intent, flags, startId);
        restart();
        return START_STICKY;
    }

    public final void restart() {
        // A new token source for each start; stopAll and onDestroy cancel it.
        cancellationSource = new CancellationTokenSource();

        if (BarometerUtils.hasExactAlarmAccess(this)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            ComponentName providerName = new ComponentName(getPackageName(), BaroWidgetProvider.class.getName());

            int[] activeWidgets = manager.getAppWidgetIds(providerName);
            // The refresh is rescheduled only while at least one widget exists and the interval
            // setting is not -1.
            if (activeWidgets.length > 0) {
                if (store.getWidgetIntervalMillis() != -1) {
                    WidgetRefresher.schedule(this);
                }
            }

            if (store.isWakeLockEnabled()) {
                ServiceLock.acquire(this);
            }
        }

        sampleReady = false;
        sampleCount = 0;

        // Both branches end in applyLocation, so the sensor is registered whether or not a
        // location is found.
        if (store.isMyArea()) {
            fetchLocation();
        } else {
            applyLocation(null);
        }
    }

    /**
     * Builds the same quiet notice on the same channel as NearestAirportService, with the widget
     * text, creating the channel only if it is missing. API 34 and up use the special-use type, 29
     * to 33 the location type, and older releases none.
     */
    public final void startForegroundNotice() {
        int apiLevel = Build.VERSION.SDK_INT;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "Background Service";

        // Channels exist from API 26 (O) on; below it the notice is built without one.
        if (apiLevel >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            manager.createNotificationChannel(channel);
        }

        Notification.Builder builder = (apiLevel >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, channelId).setChannelId(channelId)
                : new Notification.Builder(this))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.background_service_wiget))
                        .setOnlyAlertOnce(true);

        if (apiLevel >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        if (apiLevel >= 34) {
            ForegroundServiceHelper.startForeground(this, 30000, builder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else if (apiLevel >= Build.VERSION_CODES.Q) {
            ForegroundServiceHelper.startForeground(this, 30000, builder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            ForegroundServiceHelper.startForeground(this, 30000, builder.build(), 0);
        }
    }

    public final void applyLocation(Location location) {
        // Kept for publishUpdate, which matches it to a station; null means no place is sent.
        lastLocation = location;

        registerSensor();
    }

    public final void registerSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        // Without a pressure sensor no listener is registered, no update is published and the
        // service stops at once.
        if (barometer != null) {
            sensorManager.registerListener(this, barometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            stopAll();
        }
    }

    /**
     * Shares the instance lock with stopAll, so publishing and teardown never interleave.
     */
    public final synchronized void publishUpdate() {
        Intent broadcast = new Intent(this, BaroWidgetProvider.class);
        broadcast.setAction(getString(R.string.update_widget_intent));

        // The stored offset is added before saving and sending, for example 1009.5 + 1.5 gives
        // 1011.0.
        float adjustedPressure = latestPressure + store.getOffsetValuesPressure();
        store.setLastSavePressure(adjustedPressure);

        broadcast.putExtra(BaroWidgetService.KEY_PRESSURE, adjustedPressure);

        ArrayList places =
                HistoryDatabase.getInstance(getApplicationContext()).getPlaces();

        // Place extras are sent only in my-area mode, with a location and a matched station whose
        // name is valid; otherwise the provider clears its place.
        if (store.isMyArea() && lastLocation != null) {
            currentPlace = BarometerUtils.findStationForLocation(
                    this,
                    lastLocation,
                    places
            );

            if (currentPlace != null && PlaceNameUtils.isValid(currentPlace.getName())) {
                broadcast.putExtra(KEY_PLACE, currentPlace.getName());
                broadcast.putExtra(KEY_PLACE_ALT, currentPlace.getAltitude());
            }
        }

        // The explicit component makes the broadcast reach BaroWidgetProvider.onReceive, which
        // matches the update action.
        sendBroadcast(broadcast);

        store.setLastUpdateWidget(System.currentTimeMillis());

        stopAll();
    }

    public final void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    public final void fetchLocation() {
        // Without location permission, the lookup is skipped and the sensor starts with no
        // location.
        if (!BarometerUtils.hasLocationPermission(this)) {
            applyLocation(null);

            return;
        }

        LocationServices.getFusedLocationProviderClient(this)
                .getLastLocation()
                .addOnCompleteListener(task -> {
                    // A failed task or a null last location still moves on to the sensor with no
                    // location.
                    if (task.isSuccessful()) {
                        Location location = task.getResult();
                        if (location != null) {
                            long timestamp = location.getTime();
                            applyLocation(location);
                        } else {
                            applyLocation(null);
                        }
                    } else {
                        applyLocation(null);
                    }
                })
                .addOnFailureListener(e -> {
                    String cause = e.getMessage();
                    applyLocation(null);
                });
    }

    public final void injectDependencies() {
        ComponentFactory.builder()
                .contextModule(new ContextModule(getApplication()))
                .build()
                .inject(this);
    }

    /**
     * Clearing sensorManager keeps a later call or onDestroy from unregistering again; the token
     * is cancelled after the lock is released.
     */
    public final synchronized void stopAll() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }

        stopForeground(true);
        stopSelf();
        ServiceLock.release();

        if (cancellationSource != null) {
            cancellationSource.cancel();
        }
    }

    /**
     * Extra keys shared with BaroWidgetProvider; KEY_PRESSURE is package-private while the place
     * keys are public.
     */
    public static final String KEY_PLACE = ".widget.BaroWidgetService.place";
    public static final String KEY_PLACE_ALT = ".widget.BaroWidgetService.place_alt";
    static final String KEY_PRESSURE = ".widget.BaroWidgetService.pressure";
}
