/*
 * Runs an Android foreground service that takes one barometer reading per cycle, stores it and
 * raises pressure alerts. A start command with the get_barometer_data action calls
 * startMonitoring. That method arranges the next wake-up: an AlarmManager alarm when
 * BarometerUtils.hasExactAlarmAccess is false, the WidgetScheduler otherwise. It then fetches the
 * last location, and the result reaches setLocation, which registers the pressure sensor. The
 * fifth sensor event goes to recordReading, which saves it, loads four hours of readings, checks
 * alert rules and refreshes the notification; shutdown then unregisters the sensor and may stop
 * the service. The injected fields are only set once applyLocale has run in onCreate.
 */
package com.garteno.barometerplus.data.history;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.widget.BaroWidgetProvider;
import com.garteno.barometerplus.view.impl.HistoryActivity;
import com.garteno.barometerplus.view.impl.MainActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import javax.inject.Inject;
import app.core.PlaceNameUtils;
import app.core.Place2;
import app.core.WidgetScheduler;
import app.core.ComponentFactory;
import app.core.PressureReading;
import app.core.BarometerUtils;
import app.core.ResultCallback;
import com.google.android.gms.location.LocationServices;
import app.core.HistoryGraphFragment;
import app.core.AppSettings;
import androidx.core.app.AlarmManagerCompat;
import app.core.AlertStore;
import app.core.AlertRule;
import app.core.HistoryDatabase;
import com.google.android.gms.tasks.CancellationTokenSource;
import app.core.ContextModule;
import app.core.ChartStatistics;
import app.core.ServiceLock;
import app.core.ForegroundServiceHelper;

/**
 * Service and sensor listener in one object, so registerSensor passes this to the SensorManager
 * and each cycle's state (location, place, readings, event counter) lives in fields shared by the
 * sensor callback, the location callbacks and the asynchronous repository callbacks.
 */
public class HistoryService extends Service implements SensorEventListener {
    /**
     * Set to true when startMonitoring begins a tracking cycle and back to false by shutdown and
     * onDestroy.
     */
    public boolean running = false;
    /**
     * Latest four-hour readings after correction, written from the repository callbacks of
     * recordWithPlace and recordWithoutPlace; shutdown sets it back to null.
     */
    public List readings;
    @Inject
    ChartStatistics repository;
    @Inject
    AppSettings settings;
    @Inject
    AlertStore alertStore;
    /**
     * Station matched to the current location; recordReading replaces it on each save,
     * broadcastWidgetUpdate looks one up only while it is still null, and shutdown clears it so
     * the next cycle matches again.
     */
    public Place2 place;
    public Timer timer;
    /**
     * Non-null only between registerSensor and unregisterSensor, which nulls it so a second
     * unregister does nothing.
     */
    public SensorManager sensorManager;
    /**
     * Last known device location, or null when location is off, not permitted or unavailable; it
     * is stored before the sensor is registered, so recordReading always sees this cycle's value.
     */
    public Location location;
    // Only process a reading once every 5 sensor events
    public int sensorEventCount = 0;
    /**
     * Set once the counter reaches five and cleared as soon as the event is handled;
     * startMonitoring also clears it.
     */
    public boolean forceProcessSensor = false;
    /**
     * Trend text from BarometerUtils.getPressureTrend. The foreground notification built at start
     * gets it too, but with a null reading buildNotification shows the default text and ignores
     * it.
     */
    public String notificationSummary = "";
    /**
     * Replaced with a new source by every startMonitoring call and cancelled by shutdown and
     * onDestroy.
     */
    public CancellationTokenSource pendingTask;
    public final LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder declares no members, so a bound client receives only a plain Binder.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes into the foreground before anything else; startForegroundNotification uses only
        // static notification building and notificationSummary, none of the injected fields.
        startForegroundNotification();
        // Also performs dependency injection, so settings, repository and alertStore must not be
        // used before this call.
        applyLocale();
    }

    @Override
    public void onDestroy() {
        // Tears down in the reverse order of setup: the sensor listener first, then the foreground
        // state, timer and wake lock; unregisterSensor does nothing if shutdown already ran.
        unregisterSensor();
        stopForeground(true);
        cancelTimer();
        ServiceLock.release();
        running = false;

        if (pendingTask != null)
            pendingTask.cancel();

        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Ignores events from any sensor other than the barometer, which Android reports in
        // hectopascals.
        if (sensorEvent == null || sensorEvent.sensor.getType() != Sensor.TYPE_PRESSURE) return;

        float[] values = sensorEvent.values;
        if (values == null) return;

        float currentValue = values[0];

        // Trace: events one to four only raise the counter; the fifth sets the flag, so that
        // event's value is processed and the counter goes back to zero.
        sensorEventCount++;
        if (sensorEventCount >= 5) {
            forceProcessSensor = true;
        }

        if (forceProcessSensor) {
            forceProcessSensor = false;
            sensorEventCount = 0;

            // Values under 280 are neither recorded nor sent to the widget, but the cycle still
            // ends below.
            if (currentValue >= 280f) {
                recordReading(currentValue);

                // The widget only gets its update from here when
                // BarometerUtils.hasExactAlarmAccess is false; otherwise this service sends
                // nothing to it.
                if (!BarometerUtils.hasExactAlarmAccess(this)) {
                    broadcastWidgetUpdate(currentValue);
                }
            }
            // Ends the cycle after the fifth event even when the value was skipped, so each cycle
            // processes at most one sensor value.
            shutdown();
        }
    }

    /**
     * Sends the latest pressure, adjusted by the configured offset, to BaroWidgetProvider,
     * throttled by the widget interval; an interval of -1 disables it. Example: last update 10:00,
     * interval 30 minutes, now 10:31 gives 31 > 30 minutes, so the broadcast goes out and 10:31
     * becomes the new last update.
     */
    public final void broadcastWidgetUpdate(float currentValue) {
        long lastUpdateMillis = settings.getLastUpdateWidget();
        long currentTimeMillis = System.currentTimeMillis();
        long widgetInterval = settings.getWidgetIntervalMillis();
        if (currentTimeMillis - lastUpdateMillis > widgetInterval && widgetInterval != -1L) {
            Intent intentWidget = new Intent(this, BaroWidgetProvider.class);
            intentWidget.setAction(getString(R.string.update_widget_intent));
            intentWidget.putExtra(".widget.BaroWidgetService.pressure", currentValue + settings.getOffsetValuesPressure());
            // Loaded on every send; it is only needed when a station still has to be found for the
            // location.
            ArrayList places = HistoryDatabase.getInstance(getApplicationContext()).getPlaces();
            if (settings.isMyArea() && location != null) {
                // recordReading runs before this method in onSensorChanged and may already have
                // set place, so the lookup only runs when no station was matched yet.
                if (place == null) {
                    place = BarometerUtils.findStationForLocation(this, location, places);
                }
                // Place extras are added only when a station with a non-empty name was found;
                // otherwise the widget gets the pressure alone.
                if (place != null && PlaceNameUtils.isNotEmpty(place.getName())) {
                    intentWidget.putExtra(".widget.BaroWidgetService.place", place.getName());
                    intentWidget.putExtra(".widget.BaroWidgetService.place_alt", place.getAltitude());
                }
            }
            sendBroadcast(intentWidget);
            // Written only after a send, so skipped calls do not push back the next allowed
            // update.
            settings.setLastUpdateWidget(System.currentTimeMillis());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the get_barometer_data action starts a cycle; since START_STICKY lets the system
        // restart the service with a null intent, such a restart only runs onCreate and does not
        // start monitoring.
        super.onStartCommand(intent, flags, startId);
        if (intent != null && "com.garteno.barometerplus.get_barometer_data".equals(intent.getAction())) {
            startMonitoring();
        }
        return START_STICKY;
    }

    /**
     * Starts one tracking cycle, or stops everything when tracking is off. Both branches end up in
     * registerSensor through setLocation, so the sensor callback finishes the cycle.
     */
    public final void startMonitoring() {
        // Replaces any earlier source without cancelling it; shutdown and onDestroy cancel only
        // the current one.
        pendingTask = new CancellationTokenSource();
        long intervalTime = settings.getPressureTrackIntervalMillis();

        forceProcessSensor = false;
        sensorEventCount = 0;

        // Tracking switched off or no interval (-1L): stop
        if (!settings.isPressureTrack() || intervalTime == -1L) {
            // The WidgetScheduler is only cancelled when BarometerUtils.hasExactAlarmAccess is
            // true, the same condition under which it is scheduled below; with tracking off,
            // shutdown stops the service.
            if (BarometerUtils.hasExactAlarmAccess(this)) {
                new WidgetScheduler(this).cancel();
            }
            shutdown();
        } else {
            running = true;

            if (BarometerUtils.hasExactAlarmAccess(this)) {
                // Fetch location and start the sensor, then schedule through the widget scheduler
                beginLocationFetch();
                WidgetScheduler.schedule(this);
                // The wake lock taken here is released by shutdown or onDestroy.
                if (settings.isWakeLockEnabled()) {
                    ServiceLock.acquire(this);
                }
            } else {
                // Schedule the next wake-up by alarm, then fetch location and start the sensor
                scheduleNextWake();
                fetchLocationIfEnabled();
            }
        }
    }


    /**
     * Updates the foreground notification with the given barometer reading and summary.
     */
    public final void postNotification(final PressureReading pressureRecord, String trend) {
        // Uses notification id 10000, the same id as the foreground notification, so it replaces
        // that notification's text instead of adding a second one; nothing is posted when
        // BarometerUtils.hasExactAlarmAccess is true.
        if (!BarometerUtils.hasExactAlarmAccess(this)) {
            final Context context = getApplicationContext();
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(10000, buildNotification(context, pressureRecord, trend));
        }
    }

    /**
     * Gets the most recent location, so this can be added to new saved items
     */
    public final void requestLocation() {
        // Asynchronous: every outcome (a location, no cached location, an unsuccessful task or a
        // failure) ends in setLocation, so the sensor is registered even without a location.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnCompleteListener(location -> {
                    if (location.isSuccessful()) {
                        Location taskResult = location.getResult();
                        if (taskResult != null) {
                            taskResult.getTime();
                            setLocation(taskResult);
                        } else {
                            setLocation(null);
                        }
                    } else {
                        setLocation(null);
                    }
                })
                .addOnFailureListener(e -> {
                    e.getMessage();
                    setLocation(null);
                });
    }

    /**
     * Sorts the list in place, ascending by pressure, with readings whose pressure is not above
     * zero placed first. Example: pressures 1012, 0, 1008 end up as 0, 1008, 1012, so the last
     * element is the highest positive reading.
     */
    public final void sortReadingsByPressure(List readings) {
        Collections.sort(readings, (PressureReading o1, PressureReading o2) -> {
            if (o1.getPressure() > 0 || o2.getPressure() > 0) {
                if (o1.getPressure() > 0) {
                    if (o2.getPressure() > 0) {
                        return o1.getPressure().compareTo(o2.getPressure());
                    } else {
                        return 1; // only o1 has a pressure: o1 after o2
                    }
                } else {
                    return -1; // o1 has no pressure: o1 before o2
                }
            }
            return 0; // neither has a pressure: equal
        });
    }

    /**
     * Builds and returns the foreground service notification with appropriate
     * action buttons and content.
     */
    public static Notification buildNotification(Context context, PressureReading pressureRecord, String trend) {
        // Static so it can be called without a running service instance. With a reading, the text
        // is the formatted pressure and short time plus the trend string; with a null reading it
        // is the default text and trend is ignored.
        int sdk = Build.VERSION.SDK_INT;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only once, from API 26 (O) on, where channels exist. An existing
        // channel keeps its settings.
        if (sdk >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel("Background Service") == null) {
            // Minimum importance with lights, vibration and lock-screen display turned off keeps
            // the ongoing notification unobtrusive.
            NotificationChannel notificationChannel =
                    new NotificationChannel("Background Service", "Background Service", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        String content;
        if (pressureRecord != null) {
            float pressureValue = pressureRecord.getPressure();
            String dateValue =
                    DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(pressureRecord.getTimestamp()));
            content = context.getString(R.string.background_service_working_content,
                    BarometerUtils.formatPressureWithUnit(context, pressureValue), dateValue) + " " + trend;
        } else {
            content = context.getString(R.string.background_service_working_content_default);
        }

        // Android 12 (API 31) and later require every PendingIntent to state whether it is
        // mutable; earlier versions get no extra flag.
        int flags = sdk >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), flags);

        // The three PendingIntents share request code 0 but differ in target activity or action,
        // so the system keeps them apart; extras alone would not tell them apart.
        Intent graphIntent = new Intent(context, MainActivity.class);
        graphIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        graphIntent.setAction(context.getString(R.string.open_fragment_intent));
        graphIntent.putExtra(
                "fragment_name", HistoryGraphFragment.class.getSimpleName());
        PendingIntent graphPendingIntent =
                PendingIntent.getActivity(context, 0, graphIntent, flags);

        PendingIntent historyPendingIntent =
                PendingIntent.getActivity(context, 0, new Intent(context, HistoryActivity.class), flags);

        // The channel constructor exists only from API 26, so older versions use the plain
        // builder, where setPriority stands in for channel importance.
        Notification.Builder notification = (sdk >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, "Background Service")
                : new Notification.Builder(context))
                        .setContentIntent(pendingIntent)
                        .setTicker("Background Service")
                        .addAction(0, context.getString(R.string.history), historyPendingIntent)
                        .addAction(0, context.getString(R.string.history_graph), graphPendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setOnlyAlertOnce(true)
                        .setContentTitle(context.getString(R.string.background_service_working_title))
                        .setContentText(content);
        if (sdk >= Build.VERSION_CODES.S) {
            // Shows the notification at once on Android 12 and later, where the system may
            // otherwise delay foreground service notifications.
            notification.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        return notification.build();
    }

    /**
     * Starts the service in the foreground with the default notification,
     * using the foreground service type that fits the Android version.
     */
    public final void startForegroundNotification() {
        // Uses id 10000, which postNotification reuses to update this notification in place.
        int sdk = Build.VERSION.SDK_INT;
        // API 34 (Android 14) requires a declared foreground service type, and this branch uses
        // the special-use type.
        if (sdk >= 34) {
            ForegroundServiceHelper.startForeground(this, 10000,
                    buildNotification(getApplicationContext(), null, notificationSummary), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            return;
        }
        // From API 29 (Q) the location type is passed; older versions take no type, hence 0.
        if (sdk >= Build.VERSION_CODES.Q) {
            ForegroundServiceHelper.startForeground(this, 10000,
                    buildNotification(getApplicationContext(), null, notificationSummary), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            return;
        }
        ForegroundServiceHelper.startForeground(this, 10000,
                buildNotification(getApplicationContext(), null, notificationSummary), 0);
    }

    /**
     * Stores the location for new readings and starts listening to the pressure sensor
     */
    public final void setLocation(Location loc) {
        // Stores the location before registering, so the reading that the sensor events produce is
        // saved with this location.
        location = loc;
        registerSensor();
    }

    /**
     * The definition is a semicolon-separated list of at least seven fields; commas are turned
     * into dots so decimal commas parse. Rules with criterium 3 or 4 are evaluated at once with no
     * history. Rules 0 to 2 first load readings from the last hours field, for the place if it has
     * a name. A non-numeric field throws NumberFormatException.
     */
    public final void checkDefinedAlert(AlertRule alert, float currentPressure, Place2 place, float atmostphericMeanSeaLevel) {
        String[] alertValues = alert.getDefinition().split(";");
        if (alertValues.length < 7) return;

        int criterium = Integer.parseInt(alertValues[0].replace(',', '.'));
        float hours = Float.parseFloat(alertValues[2].replace(',', '.'));

        if (criterium > 2) {
            // Pressure rules don't need history; evaluate directly with empty list
            evaluateAlert(alert, currentPressure, atmostphericMeanSeaLevel, new ArrayList<>());
            return;
        }

        ResultCallback callbackComplete = readings -> {
            evaluateAlert(alert, currentPressure, atmostphericMeanSeaLevel, readings);
        };

        // Example: hours 1.5 gives 90 minutes, so readings from the last 90 minutes are loaded;
        // the fraction of a minute is dropped by the int cast.
        int searchMinutes = (int) (hours * 60f);
        long windowStart = BarometerUtils.minutesAgo(searchMinutes);
        // evaluateAlert only runs when the repository invokes the callback, so the alert check
        // finishes after this method has returned unless the repository calls back synchronously.
        if (place != null && PlaceNameUtils.isNotEmpty(place.getName()))
            repository.loadReadingsForPlace(callbackComplete, windowStart, place.getName());
        else
            repository.loadReadings(callbackComplete, windowStart);
    }

    /**
     * Registers at the normal sensor rate; each registration starts a new count of five events,
     * because startMonitoring reset the counter.
     */
    public final void registerSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressureSensor != null) {
            // On a device without a pressure sensor nothing is registered and the cycle shuts
            // down at once, since no sensor event would ever end it.
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            shutdown();
        }
    }

    /**
     * Nulling the manager makes repeated calls, such as onDestroy after shutdown, do nothing.
     */
    public final void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * Cancels the timer only if one was assigned.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /** Injects the dependencies, then applies the saved language preference as the app locale. */
    public final void applyLocale() {
        ComponentFactory.builder()
                .contextModule(new ContextModule(getApplication()))
                .build()
                .inject(this);
        // Only a five-character code is applied: characters 0-1 are the language and 3-4 the
        // country, and character 2 is skipped as a separator; any other length keeps the current
        // default locale.
        String language = settings.getLangCode();
        if (language.length() == 5) {
            String l = language.substring(0, 2);
            String c = language.substring(3, 5);
            Locale locale = new Locale(l, c);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Changes the service's resources as well as the JVM default, so later getString
            // calls, such as the notification text, use the chosen language.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    /** Returns true if any adjacent pair in the readings changes faster than 3.4 per hour. */
    public final boolean hasRapidChange(List readings) {
        // Compares each element with the next one in list order. Example: 1010.0 at 10:00 then
        // 1012.0 at 10:30 gives 2 / 0.5 = 4 per hour, above 3.4, so true.
        int n = readings.size();
        for (int i = 0; i < n; i++) {
            if (i + 1 < n) {
                float diff = Math.abs(((PressureReading) readings.get(i)).getPressure() - ((PressureReading) readings.get(i + 1)).getPressure());
                // The rate is signed by time order: if the later element has an earlier timestamp,
                // the rate is negative and never counts. Two readings with equal timestamps and
                // different pressures divide by zero to infinity and count; equal pressures give
                // NaN and do not.
                double hours = (((PressureReading) readings.get(i + 1)).getTimestamp() - ((PressureReading) readings.get(i)).getTimestamp()) / (1000 * 60 * 60.0);
                if ((float) (diff / hours) > 3.4d) return true;
            }
        }
        return false;
    }

    /**
     * Persist a new barometer reading: decide whether to save to DB (based on sample interval),
     * match it to the nearest known place and store it.
     */
    public final synchronized void recordReading(float currentValue) {
        // Save at most once per half sample interval; otherwise only refresh the notification
        long timestamp = settings.getLastSavePressureTime();
        // Example: interval 30 minutes and last save at 10:00, so a reading at 10:14 only
        // refreshes the notification and one at 10:15 is saved.
        final boolean addToDatabase = System.currentTimeMillis() - timestamp >= settings.getPressureTrackIntervalMillis() * 0.5;
        final float adjustedPressure = currentValue + settings.getOffsetValuesPressure();

        if (addToDatabase) {
            // Uses the current time for both time fields of the new reading.
            final PressureReading pressureRecord =
                    new PressureReading(adjustedPressure, System.currentTimeMillis(), System.currentTimeMillis());

            // Try to match current location to a known place
            final List places = HistoryDatabase.getInstance(getApplicationContext()).getPlaces();
            // Station matching needs a location, the my-area setting and at least one stored
            // place; otherwise the reading is saved with no place name.
            if (location != null && settings.isMyArea() && places.size() > 0) {
                place = BarometerUtils.findStationForLocation(this, location, places);
                if (place != null && PlaceNameUtils.isNotEmpty(place.getName())) {
                    recordWithPlace(pressureRecord, adjustedPressure, place);
                } else {
                    recordWithoutPlace(pressureRecord, adjustedPressure);
                }
            } else {
                recordWithoutPlace(pressureRecord, adjustedPressure);
            }
        } else {
            // No new row, so no alerts are checked: the last saved value, converted to sea level
            // when the altimeter setting is on, is shown again with the stored trend.
            float pressure;
            if (settings.isAltimeterSetting()) {
                pressure = BarometerUtils.getSeaLevelPressure(settings.getLastSavePressure(), settings);
            } else {
                pressure = settings.getLastSavePressure();
            }

            final PressureReading pressureRecord =
                    new PressureReading(pressure, settings.getLastSavePressureTime(), settings.getLastSavePressureTime());
            postNotification(pressureRecord, settings.getTrend());
        }
    }

    /** Evaluates a single pressure-alert rule against the provided reading set. */
    public final void evaluateAlert(AlertRule alert, float currentPressure, float atmostphericMeanSeaLevel, List readings) {
        synchronized (this) {
            String[] alertValues = alert.getDefinition().split(";");
            if (alertValues.length < 7) return;

            int criterium = Integer.parseInt(alertValues[0].replace(',', '.'));
            float pressure = Float.parseFloat(alertValues[1].replace(',', '.'));
            float hours = Float.parseFloat(alertValues[2].replace(',', '.'));
            int requirement1 = Integer.parseInt(alertValues[3].replace(',', '.'));
            int requirement2 = Integer.parseInt(alertValues[4].replace(',', '.'));
            float pressReq1 = Float.parseFloat(alertValues[5].replace(',', '.'));
            float pressReq2 = Float.parseFloat(alertValues[6].replace(',', '.'));

            boolean useSeaLevelPressure = false;
            if (alertValues.length > 7) {
                int type = Integer.parseInt(alertValues[7].replace(',', '.'));
                useSeaLevelPressure = type == 1;
            }

            boolean mustCheck = false;
            if (criterium > 2) {
                if (criterium == 3) {
                    // Notify (once) if pressure above a threshold
                    if (useSeaLevelPressure) {
                        // For threshold rules the comparison is strict, so a value exactly equal
                        // to the threshold does not notify.
                        mustCheck = atmostphericMeanSeaLevel > pressure;
                    } else {
                        mustCheck = currentPressure > pressure;
                    }
                } else if (criterium == 4) {
                    // Notify (once) if pressure below a threshold
                    if (useSeaLevelPressure) {
                        mustCheck = atmostphericMeanSeaLevel < pressure;
                    } else {
                        mustCheck = currentPressure < pressure;
                    }
                }

                // Threshold rules use no time window, which selects the short re-check delay
                // below.
                hours = 0;
            }

            // Change rules wait half their window before notifying again, e.g. 3 hours gives 1.5
            // hours or 5,400,000 ms; threshold rules wait 0.083 hours, about 299 seconds.
            float timeCheck = hours != 0f ? hours / 2 : 0.083f;
            float timeCheckMillis = 3600f * timeCheck * 1000f;
            // A notification from this method stores the alert's own id as its type, so this is
            // false after such a notification and true only when another type was stored.
            boolean criteriumChanged = alert.getId() != alert.getLastNotifiedType();

            // If already notified recently and the trend has not changed, do not check it
            if (System.currentTimeMillis() - alert.getLastNotifiedTime() < timeCheckMillis && !criteriumChanged) {
                return;
            }

            if (criterium <= 2) {
                // Any adjacent pair changing faster than 3.4 per hour stops the check with no
                // notification.
                boolean rapidChange = hasRapidChange(readings);
                if (rapidChange) return;

                // After sorting, the last element is the highest reading and the first the lowest,
                // so pressureChange below is highest minus lowest, not newest minus oldest; with
                // fewer than two readings mustCheck stays false.
                sortReadingsByPressure(readings);
                if (readings.size() >= 2) {
                    PressureReading p1 = (PressureReading) readings.get(readings.size() - 1);
                    PressureReading p2 = (PressureReading) readings.get(0);
                    float pressureChange = p1.getPressure() - p2.getPressure();
                    if (criterium == 2) {
                        // Notify (once) if the pressure does not change (stable pressure)
                        // Limit stable range as a fraction of the configured hours
                        double stableRange = hours * 0.3666666666666667;
                        mustCheck = Math.abs(pressureChange) <= stableRange;
                    } else if (Math.abs(pressureChange) >= pressure) {
                        // Sorted by pressure: rising if the highest reading is the later one
                        long timeDiff = p1.getTimestamp() - p2.getTimestamp();
                        if (timeDiff > 0 && pressureChange > 0) {
                            mustCheck = criterium == 1;
                        } else {
                            mustCheck = criterium == 0;
                        }
                    }
                }
                // Apply the extra pressure requirement only if the change
                // in pressure already triggers a notification
                if (mustCheck) {
                    // requirement1 0 adds no condition; 1 compares the current station pressure
                    // instead of the sea-level value; any other value keeps sea level.
                    // requirement2 picks below pressReq1, above pressReq1, or strictly between
                    // both bounds; any other value blocks the notification.
                    if (requirement1 != 0) {
                        if (requirement1 == 1) {
                            atmostphericMeanSeaLevel = currentPressure;
                        }
                        if (requirement2 == 0) {
                            mustCheck = atmostphericMeanSeaLevel < pressReq1;
                        } else if (requirement2 == 1) {
                            mustCheck = atmostphericMeanSeaLevel > pressReq1;
                        } else if (requirement2 == 2) {
                            mustCheck = atmostphericMeanSeaLevel > pressReq1 && atmostphericMeanSeaLevel < pressReq2;
                        } else {
                            mustCheck = false;
                        }
                    }
                }
            }

            // Records time and type before showing the notification so the throttle above applies
            // to the next reading; the notification id is the alert id plus 100.
            if (mustCheck) {
                alert.setLastNotifiedTime(System.currentTimeMillis());
                alert.setLastNotifiedType(alert.getId());
                alertStore.updateAlert(alert);
                BarometerUtils.showPressureNotification(this,
                        alert.getTitle(),
                        alert.getMessage(),
                        alert.getSoundUri(),
                        alert.isVibrate(),
                        alert.getId() + 100,
                        false);
            }
        }
    }

    /**
     * Checks nothing when the app's notifications are disabled or no rules exist. Type 0 rules go
     * to checkTrendAlert, which receives the sea-level value as its pressure. Type 1 rules go to
     * checkDefinedAlert. Other types are skipped. Java monitors are reentrant, so the nested
     * synchronized blocks in the helpers do not deadlock.
     */
    public final void checkAlerts(List readings, float currentPressure, Place2 place, float atmostphericMeanSeaLevel) {
        synchronized (this) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!mNotificationManager.areNotificationsEnabled()) return;

            final ArrayList<AlertRule> alerts = alertStore.getAlerts();
            if (alerts == null || alerts.size() <= 0) return;

            for (int i = 0; i < alerts.size(); i++) {
                AlertRule alert = alerts.get(i);

                if (!alert.isEnabled()) continue; // Alert disabled

                switch (alert.getType()) {
                    case 0:
                        checkTrendAlert(alert, atmostphericMeanSeaLevel, readings);
                        break;
                    case 1:
                        checkDefinedAlert(alert, currentPressure, place, atmostphericMeanSeaLevel);
                        break;
                }
            }
        }
    }

    /** Evaluates a single trend-alert rule based on recent pressure readings. */
    public final void checkTrendAlert(AlertRule alert, float currentPressure, List readings) {
        synchronized (this) {
            if (readings == null || readings.size() < 2) return;

            // Get 3 hours of data; if there is less than available, cancel
            int oldestIndex = 0;
            int newestIndex = readings.size() - 1;
            PressureReading p1 = (PressureReading) readings.get(newestIndex);
            PressureReading p2 = (PressureReading) readings.get(oldestIndex);
            long threeHours = 3 * 60 * 60 * 1000L;
            if (p1.getTimestamp() - p2.getTimestamp() < threeHours) return;

            int alertType = 4;
            float averageOld, averageNew;

            // Average the newest and the oldest readings
            if (readings.size() >= 6) {
                averageNew = (float) ((((PressureReading) readings.get(readings.size() - 1)).correctedPressure
                        + ((PressureReading) readings.get(readings.size() - 2)).correctedPressure
                        + ((PressureReading) readings.get(readings.size() - 3)).correctedPressure) / 3d);
                averageOld = (float) ((((PressureReading) readings.get(0)).correctedPressure
                        + ((PressureReading) readings.get(1)).correctedPressure
                        + ((PressureReading) readings.get(2)).correctedPressure) / 3d);
            } else if (readings.size() >= 4) {
                averageNew = (float) ((((PressureReading) readings.get(readings.size() - 1)).correctedPressure
                        + ((PressureReading) readings.get(readings.size() - 2)).correctedPressure) / 2d);
                averageOld = (float) ((((PressureReading) readings.get(0)).correctedPressure
                        + ((PressureReading) readings.get(1)).correctedPressure) / 2d);
            } else {
                averageNew = ((PressureReading) readings.get(readings.size() - 1)).correctedPressure;
                averageOld = ((PressureReading) readings.get(0)).correctedPressure;
            }

            float pressureDifference3Hours = averageNew - averageOld;
            boolean rising = averageNew > averageOld;
            // Pick the alert type from the size and direction of the change and the current pressure
            float change = Math.abs(pressureDifference3Hours);
            // A change of 1.8 or less gives -1 (nothing). Up to 4 notifies as type 0 only outside
            // 1009 to 1015. Falls between 4 and 10 below 1009 give type 3 under 6 and type 4 from
            // 6. A fall of 10 or more gives type 5, while a rise that large keeps the starting
            // value 4.
            if (change > 1.8f && change <= 4f) {
                if (currentPressure < 1009 || currentPressure > 1015) alertType = 0;
                else alertType = -1;
            } else if (change > 4f && change < 10f) {
                if (!rising && currentPressure < 1009 && change < 6) alertType = 3;
                else if (!rising && currentPressure < 1009 && change >= 6) alertType = 4;
                else alertType = -1;
            } else if (change >= 10f) {
                if (!rising) alertType = 5;
            } else {
                alertType = -1;
            }

            // The same type is repeated at most once an hour; a different type notifies
            // immediately.
            boolean trendChanged = alertType != alert.getLastNotifiedType();
            boolean mustCheck = false;
            // If already notified recently and the trend has not changed, do not check it
            if (System.currentTimeMillis() - alert.getLastNotifiedTime() >= 3600 * 1000f || trendChanged) {
                mustCheck = true;
            }

            // Register this as a possible notification
            if (alertType > -1 && mustCheck) {
                // Title and body always come from the first entry of each array; alertType only
                // decides whether to notify and is what gets stored.
                TypedArray messageTitles = getResources().obtainTypedArray(R.array.notification_titles);
                TypedArray messageBodies = getResources().obtainTypedArray(R.array.notification_messages);
                // The body gets the signed change with its unit and the number 3 for the
                // three-hour span; a fall is formatted as a negative value.
                String msg = getResources().getString(
                        messageBodies.getResourceId(0, 0),
                        BarometerUtils.formatPressureValue(this, rising ? (double) change : -change)
                                + BarometerUtils.getPressureUnitLabel(this),
                        3);
                String title =
                        getResources().getString(messageTitles.getResourceId(0, 0));
                // TypedArrays must be recycled after use so the resources can reuse them.
                messageTitles.recycle();
                messageBodies.recycle();

                alert.setLastNotifiedTime(System.currentTimeMillis());
                alert.setLastNotifiedType(alertType);
                alertStore.updateAlert(alert);

                // Uses fixed id 100, no custom sound and vibration on, so a newer trend
                // notification replaces the previous one.
                BarometerUtils.showPressureNotification(this,
                        title,
                        msg,
                        null,
                        true,
                        100,
                        false);
            }
        }
    }

    /**
     * Called when a reading cycle has finished.
     * Always unregisters the sensor listener; stops the service unless it is running
     * in alarm mode with tracking enabled and a valid interval.
     */
    public final synchronized void shutdown() {
        // Keep the service running only in alarm mode with tracking enabled
        // and a valid interval configured
        boolean keepAlive = !BarometerUtils.hasExactAlarmAccess(this)
                && settings.isPressureTrack()
                && settings.getPressureTrackIntervalMillis() != -1L;
        // Always release resources; unregisterSensor() sets sensorManager to null
        // after the first call
        place = null;
        // The sensor is always unregistered here, so a cycle that stays alive still needs a new
        // start command to read again.
        readings = null;
        unregisterSensor();
        // When the service stays alive, its foreground notification remains for postNotification
        // to update and the next alarm reaches onStartCommand of this instance.
        if (!keepAlive) {
            stopForeground(true);
            ServiceLock.release();
            stopSelf();
        }

        // Cancelled whether or not the service stops, since every cycle gets a new source in
        // startMonitoring.
        if (pendingTask != null)
            pendingTask.cancel();

        running = false;
    }

    /**
     * Requests the last location if location is enabled and permitted;
     * otherwise continues without a location. Either way the sensor is registered afterwards.
     */
    public final void fetchLocationIfEnabled() {
        // Location is requested only with the my-area setting and location permission; otherwise
        // setLocation(null) registers the sensor directly.
        if (settings.isMyArea() && BarometerUtils.hasLocationPermission(this)) {
            requestLocation();
        } else {
            setLocation(null);
        }
    }

    /**
     * Formats the current time, then requests the last location if enabled and permitted,
     * or continues without a location. Either way the sensor is registered afterwards.
     */
    public final void beginLocationFetch() {
        BarometerUtils.getDateTimeFormat(this).format(new Date(System.currentTimeMillis()));
        // Same decision as in fetchLocationIfEnabled; this variant is used when
        // BarometerUtils.hasExactAlarmAccess is true.
        if (settings.isMyArea() && BarometerUtils.hasLocationPermission(this)) {
            requestLocation();
        } else {
            setLocation(null);
        }
    }

    /**
     * Saves the reading under the station's name, records it as the last saved pressure, then
     * loads that station's last four hours. The callback computes the sea-level pressure, corrects
     * the readings, checks alerts, stores the trend and refreshes the notification. The callback
     * takes no lock itself; checkAlerts and its helpers synchronize on their own.
     */
    public final void recordWithPlace(PressureReading pressureReading, float adjustedPressure, Place2 stn) {
        synchronized (this) {
            pressureReading.getPressure();
            stn.getName();
            if (location != null) {
                pressureReading.setLatitude(location.getLatitude());
                pressureReading.setLongitude(location.getLongitude());
            }
            // The place name set here is what loadReadingsForPlace filters on, so this reading is
            // part of the history it loads.
            pressureReading.setPlaceName(stn.getName());
            repository.insertReading(pressureReading);
            // Written before the load so the display pressure set in the callback is this
            // reading's value.
            settings.setLastSavePressure(pressureReading.getPressure());
            settings.setLastSavePressureTime(pressureReading.getTimestamp());
            repository.loadReadingsForPlace(
                    readings -> {
                        Thread.currentThread().getName();
                        final List corVal =
                                BarometerUtils.createPressureEntry(adjustedPressure, stn, settings);
                        float atmosphericPressure = 1013.25f;
                        boolean correctedAlt = false;
                        // A two-element result means a station correction exists: element 0
                        // becomes the sea-level value for alerts and element 1 the correction
                        // given to correctReadings. Otherwise 1013.25, the standard sea-level
                        // pressure, and no correction are used.
                        if (corVal.size() == 2) {
                            atmosphericPressure = (float) corVal.get(0);
                            correctedAlt = true;
                        }
                        // Assigns both the field and the lambda parameter, so the corrected list
                        // is used for the alerts and trend below and stays on the service until
                        // shutdown.
                        this.readings = readings = BarometerUtils.correctReadings(readings,
                                settings.getAirportTemp(), correctedAlt ? (float) corVal.get(1) : 0f);
                        if (settings.isPressureNoti()) {
                            checkAlerts(readings, adjustedPressure, stn, atmosphericPressure);
                        }
                        // Stored in settings as well so a reading that is not saved can still show
                        // this trend.
                        notificationSummary = BarometerUtils.getPressureTrend(this, readings);
                        settings.setTrend(notificationSummary);
                        // With the altimeter setting the notification shows the sea-level
                        // conversion of the saved pressure, otherwise the saved pressure itself.
                        if (settings.isAltimeterSetting()) {
                            pressureReading.setDisplayPressure(BarometerUtils.getSeaLevelPressure(settings.getLastSavePressure(), settings));
                        } else {
                            pressureReading.setDisplayPressure(settings.getLastSavePressure());
                        }
                        postNotification(pressureReading, notificationSummary);
                    },
                    BarometerUtils.hoursAgo(4),
                    stn.getName());
        }
    }

    /**
     * Same flow as recordWithPlace without a station: no place name is set, the history covers all
     * readings of the last four hours, and the sea-level calculation gets a null station.
     */
    public final void recordWithoutPlace(PressureReading pressureReading, float adjustedPressure) {
        synchronized (this) {
            // The try covers the insert, the settings writes and the load request; an exception
            // there is printed and the cycle goes on without alert checks or a notification
            // update.
            try {
                if (location != null) {
                    pressureReading.setLatitude(location.getLatitude());
                    pressureReading.setLongitude(location.getLongitude());
                }
                repository.insertReading(pressureReading);
                settings.setLastSavePressure(pressureReading.getPressure());
                settings.setLastSavePressureTime(pressureReading.getTimestamp());
                repository.loadReadings(
                        readings -> {
                            Thread.currentThread().getName();
                            final List corVal =
                                    BarometerUtils.createPressureEntry(adjustedPressure, null, settings);
                            float atmosphericPressure = 1013.25f;
                            boolean correctedAlt = false;
                            // A two-element result carries the sea-level value and the correction;
                            // otherwise 1013.25 and no correction are used, as in recordWithPlace.
                            if (corVal.size() == 2) {
                                atmosphericPressure = (float) corVal.get(0);
                                correctedAlt = true;
                            }
                            this.readings = readings = BarometerUtils.correctReadings(readings,
                                    settings.getAirportTemp(),
                                    correctedAlt ? (float) corVal.get(1) : 0f);
                            if (settings.isPressureNoti()) {
                                checkAlerts(readings, adjustedPressure, null, atmosphericPressure);
                            }
                            notificationSummary = BarometerUtils.getPressureTrend(this, readings);
                            settings.setTrend(notificationSummary);
                            if (settings.isAltimeterSetting()) {
                                pressureReading.setDisplayPressure(BarometerUtils.getSeaLevelPressure(settings.getLastSavePressure(), settings));
                            } else {
                                pressureReading.setDisplayPressure(settings.getLastSavePressure());
                            }
                            postNotification(pressureReading, notificationSummary);
                        },
                        BarometerUtils.hoursAgo(4));
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Schedules the next wake-up of this service with an alarm,
     * exact when exact alarms can be scheduled.
     */
    public final void scheduleNextWake() {
        // Re-arms the wake-up used when BarometerUtils.hasExactAlarmAccess is false. The alarm
        // starts this service as a foreground service with the get_barometer_data action, which
        // onStartCommand turns into the next cycle.
        AlarmManager alarmManager =
                (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent wakeupIntent = new Intent(this, HistoryService.class);
        wakeupIntent.setAction("com.garteno.barometerplus.get_barometer_data");
        // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent with the same request code and
        // intent before this one is created, so only the newest intent stays valid.
        PendingIntent pi = PendingIntent.getForegroundService(
                this,
                10000,
                wakeupIntent,
                PendingIntent.FLAG_CANCEL_CURRENT |
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.FLAG_IMMUTABLE : 0));
        // Example: a 15-minute interval sets the wake-up 900,000 ms from now.
        long futureTime = System.currentTimeMillis() + settings.getPressureTrackIntervalMillis();
        BarometerUtils.getDateTimeFormat(this).format(new Date(futureTime));
        // Both calls may fire while the device is idle; the exact form is only used when
        // BarometerUtils.canScheduleAlarms allows it, otherwise the system may deliver the alarm
        // later.
        if (BarometerUtils.canScheduleAlarms(this)) {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, futureTime, pi);
        } else {
            AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, futureTime, pi);
        }
    }

    /**
     * Has no methods or fields of its own; onBind returns the single instance held in binder.
     */
    public class LocalBinder extends Binder {
    }
}
