/*
 * Runs a short foreground service that fetches the nearest airport's weather report and saves its
 * QNH pressure, temperature and related data in AppSettings. onCreate posts a minimal notice and
 * goes foreground. Each start command injects the settings, may schedule the next QNH alarm, and
 * then hands off to a LocationFetcher whose callbacks (onResult, onFinished, onFailure) report
 * back here. When onResult gets no report, it tries a direct MetarService lookup for the location.
 * The awaitingFallback flag keeps the other callbacks from ending the service until that lookup
 * finishes, and the service ends through shutdown.
 */
package com.garteno.barometerplus.data.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import com.garteno.barometerplus.R;

import com.android.volley.TimeoutError;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;

import app.core.MetarService;
import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.ComponentFactory;
import app.core.ContextModule;
import app.core.ForegroundServiceHelper;
import javax.inject.Inject;
import app.core.FetchCallback;
import app.core.LocationFetcher;
import app.core.QnhAlarmScheduler;
import app.core.Result;
import app.core.TimeConstants;
import app.core.ServiceLock;
import app.core.Metar;

public class NearestAirportService extends Service implements FetchCallback {

    /**
     * Filled by startWork through the component's inject call, or by NearestAirportStoreInjector.
     * The callbacks and requestAirportPressure read it, so they depend on startWork having run
     * first.
     */
    @Inject
    AppSettings store;
    /** True while the fallback lookup of requestAirportPressure runs; the service then waits for it. */
    boolean awaitingFallback;

    /**
     * Drops the foreground notice, releases the lock taken in startWork and ends the service.
     * stopSelf leads to onDestroy, which calls this again.
     */
    private void shutdown() {
        stopForeground(true);
        ServiceLock.release();
        stopSelf();
    }

    private void startWork() {
        ComponentFactory.builder()
                .contextModule(new ContextModule(getApplication()))
                .build()
                .inject(this);

        // Alarm scheduling comes before the network check, so the next QNH run is planned even
        // when this one ends at once for lack of network.
        if (BarometerUtils.hasExactAlarmAccess(this) && store.isQnhAuto()) {
            if (store.isWakeLockEnabled()) {
                ServiceLock.acquire(this);
            }
            QnhAlarmScheduler.schedule(this);
        }

        if (BarometerUtils.isNetworkAvailable(this)) {
            // The fetcher is not kept; it reports back only through this service's FetchCallback
            // methods.
            new LocationFetcher(this).setCallback(this);
        } else {
            shutdown();
        }
    }

    /**
     * Airport lookup used when the location callback delivered no weather reading. It returns
     * false without doing anything for a null location or an unset position, true when a lookup
     * was started (it ends the service when it ends).
     */
    private boolean requestAirportPressure(Location location) {
        if (location == null) {
            return false;
        }
        // 360 lies outside any valid coordinate and marks an unset position
        if (location.getLatitude() == 360 || location.getLongitude() == 360) {
            return false;
        }

        MetarService fetcher = MetarService.getInstance(getApplication());
        long oneHour = TimeConstants.SECONDS_PER_HOUR;
        long previousTime = store.getQnhLastUpdateTime();
        // A lookup is made only when the stored QNH update time is older than one hour; otherwise
        // this returns false and onResult shuts the service down.
        if (BarometerUtils.isOlderThan(oneHour, previousTime)) {
            fetcher.fetchMetars(location, "", store, result -> {
                if (result instanceof Result.Success) {
                    Metar data = ((Result.Success<Metar>) result).getData();

                    if (data != null) {
                        float pressure = data.getQnh();
                        // A latitude of exactly 0 counts as not northern.
                        store.setNorthernHem(location.getLatitude() > 0);
                        store.setAirportTemp(data.getTemperature());
                        // QNH is stored as text, for example 1013.2f + "" gives "1013.2". Unlike
                        // onResult, this path saves no airport code, last location or ground
                        // altitude.
                        store.setQnh(pressure + "");
                        store.setQnhLastUpdateTime(System.currentTimeMillis());
                    }
                }

                if (result instanceof Result.Error) {
                    Exception error = ((Result.Error<?>) result).getException();
                    error.toString();
                    logLookupFailure(error);
                }
                // Whatever its result, the end of this lookup stops the service.
                awaitingFallback = false;
                shutdown();
            });
            return true;
        }
        return false;
    }

    private void logLookupFailure(Exception error) {
        boolean apiIssue = error.getCause() instanceof ApiException;
        boolean locationIssue = error.getCause() instanceof ResolvableApiException;
        boolean timeout = error.getCause() instanceof TimeoutError;
    }


    /**
     * Only started, never bound: returning null means no client can bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Goes foreground as soon as the service is created, before onStartCommand runs startWork.
     * BaroWidgetService uses the same channel id, so whichever service runs first creates the
     * channel and the other reuses it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        int apiLevel = Build.VERSION.SDK_INT;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "Background Service";

        // Channels exist from API 26 (O) on; below it the notice is built without one.
        if (apiLevel >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            // Minimum importance, no lights or vibration and a hidden lockscreen entry keep the
            // ongoing notice as unobtrusive as the platform allows.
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
                        .setContentText(getString(R.string.background_service_nearest_aiport))
                        .setOnlyAlertOnce(true);

        if (apiLevel >= Build.VERSION_CODES.S) {
            // Asks Android 12 and later to show the notice at once rather than after the usual
            // foreground-service delay.
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        // API 34 and up starts with the special-use type, 29 to 33 with the location type, and
        // older releases pass 0 for no type.
        if (apiLevel >= 34) {
            ForegroundServiceHelper.startForeground(this, 20000, builder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else if (apiLevel >= Build.VERSION_CODES.Q) {
            ForegroundServiceHelper.startForeground(this, 20000, builder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            ForegroundServiceHelper.startForeground(this, 20000, builder.build(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startWork();
        return START_STICKY;
    }

    /**
     * Ends the service unless a fallback lookup is pending; in that case the lookup's callback
     * ends it instead.
     */
    @Override
    public void onFinished() {
        if (!awaitingFallback) {
            shutdown();
        }
    }

    @Override
    public void onResult(Metar weatherData, Location location) {
        if (weatherData != null) {
            float pressureValue = weatherData.getQnh();
            float heightValue = weatherData.getElevation();
            String airportId = weatherData.getStationId();

            // Hemisphere here follows the station's latitude, whereas the fallback uses the device
            // location.
            store.setNorthernHem(weatherData.getLatitude() > 0);

            // A temperature of exactly -273.0f is not saved, so the previous airport temperature
            // is kept.
            if (weatherData.getTemperature() != -273.0f) {
                store.setAirportTemp(weatherData.getTemperature());
            }

            store.setQnh(pressureValue + "");
            store.setQnhLastUpdateTime(System.currentTimeMillis());
            store.setLastSaveQnhAirportCode(airportId);
            // Saved as "latitude;longitude", for example "48.1;11.5".
            store.setQnhLastLocation(location.getLatitude() + ";" + location.getLongitude());
            store.setLastKnowGroundAltitude(heightValue);

        } else {
            // True only when a fallback lookup was started; false means the shutdown below runs
            // now.
            awaitingFallback = requestAirportPressure(location);
        }

        if (!awaitingFallback) {
            shutdown();
        }
    }

    @Override
    public void onFailure() {
        shutdown();
    }
}
