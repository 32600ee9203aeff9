package com.garteno.barometerplus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.garteno.barometerplus.data.widget.BaroWidgetProvider;
import com.garteno.barometerplus.view.impl.HistoryActivity;
import com.garteno.barometerplus.view.impl.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AlertRule;
import app.core.AlertStore;
import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.ChartStatistics;
import app.core.ComponentFactory;
import app.core.ContextModule;
import androidx.work.ForegroundInfo;
import app.core.HistoryDatabase;
import app.core.HistoryGraphFragment;
import com.google.android.gms.tasks.CancellationTokenSource;
import javax.inject.Inject;
import com.google.android.gms.location.LocationServices;
import app.core.Place2;
import app.core.PlaceNameUtils;
import app.core.PressureReading;
import app.core.ResultCallback;

/**
 * Worker that takes one barometer reading per run, stores it in the history, refreshes the widget
 * and checks alert rules. The sensor and location callbacks finish the work after doWork has
 * returned.
 */
public class HistoryWorker extends Worker implements SensorEventListener {
    public SensorManager sensorManager;
    /**
     * Counts pressure events since the listener was registered. It is reset once a reading is
     * taken.
     */
    public int sampleCount = 0;
    public boolean readyToSample = false;
    public String lastMessage = "";
    /**
     * Replaced by each history callback. It holds the readings after correctReadings has been
     * applied, not the raw loaded list.
     */
    public List recentReadings = new ArrayList();
    public Location lastLocation;
    public Place2 place;
    public CancellationTokenSource cancellationTokenSource;

    @Inject
    AppSettings settings;
    @Inject
    ChartStatistics chartStatistics;
    @Inject
    AlertStore alertStore;

    public HistoryWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private synchronized void stopSensor() {
        unregisterSensor();
    }

    @Override
    public Result doWork() {
        cancellationTokenSource = new CancellationTokenSource();
        // Must run before updateLocationIfDue, because settings, chartStatistics and alertStore
        // are only set by injection.
        injectDependencies();
        // Uses notification id 10000, the same id postNotification uses, so later trend
        // notifications replace this one instead of stacking.
        setForegroundAsync(new ForegroundInfo(10000, buildNotification(lastMessage)));
        // doWork does not wait for the location or sensor callbacks. Recording happens when they
        // fire.
        updateLocationIfDue();

        return Result.success();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.sensor.getType() != Sensor.TYPE_PRESSURE) return;
        float[] values = event.values;
        if (values == null) return;

        float value = values[0];
        sampleCount++;

        // A reading is taken only after ten sensor events
        if (sampleCount >= 10) {
            readyToSample = true;
        }

        if (readyToSample) {
            readyToSample = false;
            sampleCount = 0;

            // Values below 280 are discarded. The sensor is still stopped below, so that run
            // stores nothing.
            if (value >= 280) {
                recordPressure(value);
                sendWidgetUpdate(value);
            }

            // Unregistering after the tenth event limits each registration to at most one stored
            // reading.
            stopSensor();
        }
    }

    public final void updateLocationIfDue() {
        long value = settings.getLastSavePressureTime();
        // getPressureTrackIntervalMillis must be in milliseconds to compare with this difference. If the
        // interval has not passed, no sensor is registered and the run does nothing.
        if (System.currentTimeMillis() - value > settings.getPressureTrackIntervalMillis()) {
            if (settings.isMyArea()) {
                requestLocation();
            } else {
                // With location off, the sensor is registered directly without a position.
                onLocationResult(null);
            }
        }
    }

    public final void postNotification(String trend) {
        // Nothing is posted when hasExactAlarmAccess returns true.
        if (BarometerUtils.hasExactAlarmAccess(getApplicationContext())) return;
        ((NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(10000, buildNotification(trend));
    }

    public final void sortReadings(List<PressureReading> readings) {
        // Non-positive pressures sort first and count as equal to each other. Positive ones are
        // ascending by pressure, not by time.
        Collections.sort(readings, (lhs, rhs) -> {
            boolean lhsPositive = lhs.getPressure() > 0;
            boolean rhsPositive = rhs.getPressure() > 0;
            if (!lhsPositive && !rhsPositive) return 0;
            if (!lhsPositive) return -1;
            if (!rhsPositive) return 1;
            return lhs.getPressure().compareTo(rhs.getPressure());
        });
    }

    public final void onLocationResult(Location location) {
        lastLocation = location;
        registerSensor();
    }

    /**
     * Rules whose condition type is 2 or lower need history over their timeframe. Types 3 and
     * above are judged on the current values alone.
     */
    public final void checkRuleWithPlace(AlertRule rule, float pressure, Place2 place, float seaLevelPressure) {
        String[] ruleParts = rule.getDefinition().split(";");
        if (ruleParts.length < 7) return;

        // A non-numeric field throws NumberFormatException out of this method. Commas are turned
        // into dots so "1,5" parses as 1.5.
        int type = Integer.parseInt(ruleParts[0].replace(',', '.'));
        float timeframe = Float.parseFloat(ruleParts[2].replace(',', '.'));

        if (type <= 2) {
            ResultCallback callback = (readings) ->
                    evaluateTrendAlert(rule, pressure, seaLevelPressure, (List<PressureReading>) readings);

            // The timeframe is in hours: 1.5 becomes 90 minutes. Fractions of a minute are
            // truncated, so 0.01 becomes 0.
            long anchorTime = BarometerUtils.minutesAgo((int) (timeframe * 60));
            if (place != null && PlaceNameUtils.isNotEmpty(place.getName())) {
                String placeName = place.getName();
                chartStatistics.loadReadingsForPlace(callback, anchorTime, placeName);
            } else {
                chartStatistics.loadReadings(callback, anchorTime);
            }
        } else {
            evaluateTrendAlert(rule, pressure, seaLevelPressure, new ArrayList<>());
        }
    }

    /**
     * Without a pressure sensor nothing is registered, so the run ends without a reading.
     */
    public final void registerSensor() {
        sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public final void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    // True when any two neighbouring readings differ by more than 3.4 per hour
    public final boolean isPressureChangingFast(List<PressureReading> readings) {
        int size = readings.size();
        for (int i = 0; i < size; i++) {
            if (i + 1 < size) {
                float delta = Math.abs(readings.get(i).getPressure() - readings.get(i + 1).getPressure());
                // The time gap is signed and the delta is absolute. Only pairs in ascending time
                // order can exceed the limit, so this must see the list before sortReadings. Equal
                // timestamps give Infinity when the values differ, which counts as fast, and NaN
                // when they are the same, which does not.
                double hours = (readings.get(i + 1).getTimestamp() - readings.get(i).getTimestamp()) / 3.6E06;
                if ((float) (delta / hours) > 3.4) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void recordPressure(float pressure) {
        Context context = getApplicationContext();
        long timestamp = settings.getLastSavePressureTime();
        // Checked again because time has passed while waiting for location and sensor events.
        if (System.currentTimeMillis() - timestamp <= settings.getPressureTrackIntervalMillis()) return;

        // For example, 1008.2 from the sensor with an offset of -1.5 is stored as 1006.7.
        float offsetPressure = pressure + settings.getOffsetValuesPressure();
        PressureReading reading = new PressureReading(
                offsetPressure,
                System.currentTimeMillis(),
                System.currentTimeMillis()
        );

        ArrayList<Place2> places = HistoryDatabase.getInstance(getApplicationContext()).getPlaces();
        if (settings.isMyArea()) {
            // With location on but no fix or no nearby station, nothing is stored and the last
            // record time stays unchanged, so the next run tries again.
            if (lastLocation != null) {
                place = BarometerUtils.findStationForLocation(context, lastLocation, places);
                if (place != null && PlaceNameUtils.isNotEmpty(place.getName())) {
                    // History from the last 4 hours feeds the trend text and notifyPressureTrend,
                    // which needs at least 3 hours of it.
                    long anchorTime = BarometerUtils.hoursAgo(4);
                    ResultCallback callback = (readings) -> {
                        List<Float> offsets = BarometerUtils.createPressureEntry(offsetPressure, place, settings);
                        // When createPressureEntry does not return exactly two values, 1013.25 and
                        // a zero offset are used.
                        float seaLevelPressure = offsets.size() == 2 ? offsets.get(0) : 1013.25f;
                        float altitude = offsets.size() == 2 ? offsets.get(1) : 0.0f;
                        recentReadings = BarometerUtils.correctReadings(readings, settings.getAirportTemp(), altitude);
                        place.getName();
                        try {
                            reading.setLatitude(lastLocation.getLatitude());
                            reading.setLongitude(lastLocation.getLongitude());
                            reading.setPlaceName(place.getName());
                            chartStatistics.insertReading(reading);
                            settings.setLastSavePressure(reading.getPressure());
                            // The record time advances only if insertReading returned. An exception
                            // leaves it unchanged.
                            settings.setLastSavePressureTime(reading.getTimestamp());
                            lastMessage = BarometerUtils.getPressureTrend(context, recentReadings);
                            postNotification(lastMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Alerts are evaluated even when storing the reading failed.
                        if (settings.isPressureNoti()) {
                            evaluateAlerts(recentReadings, offsetPressure, place, seaLevelPressure);
                        }
                    };
                    chartStatistics.loadReadingsForPlace(callback, anchorTime, place.getName());
                }
            }
        } else {
            long anchorTime = BarometerUtils.hoursAgo(4);
            ResultCallback callback = (readings) -> {
                List<Float> offsets = BarometerUtils.createPressureEntry(offsetPressure, null, settings);
                float seaLevelPressure = offsets.size() == 2 ? offsets.get(0) : 1013.25f;
                float altitude = offsets.size() == 2 ? offsets.get(1) : 0.0f;
                recentReadings = BarometerUtils.correctReadings(readings, settings.getAirportTemp(), altitude);
                try {
                    chartStatistics.insertReading(reading);
                    settings.setLastSavePressure(reading.getPressure());
                    settings.setLastSavePressureTime(reading.getTimestamp());
                    lastMessage = BarometerUtils.getPressureTrend(context, recentReadings);
                    postNotification(lastMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (settings.isPressureNoti()) {
                    evaluateAlerts(recentReadings, offsetPressure, null, seaLevelPressure);
                }
            };
            chartStatistics.loadReadings(callback, anchorTime);
        }
    }

    public final void sendWidgetUpdate(float currentPressure) {
        Context context = getApplicationContext();
        long timestamp = settings.getLastUpdateWidget();
        // An interval of -1 turns widget updates off completely.
        if (System.currentTimeMillis() - timestamp <= settings.getWidgetIntervalMillis()
                || settings.getWidgetIntervalMillis() == -1) return;

        if (settings.isMyArea()) {
            ArrayList<Place2> places = HistoryDatabase.getInstance(getApplicationContext()).getPlaces();
            if (lastLocation != null && places != null) {
                place = BarometerUtils.findStationForLocation(context, lastLocation, places);
            }
        }

        Intent intent = new Intent(context, BaroWidgetProvider.class);
        intent.setAction(context.getString(R.string.update_widget_intent));
        intent.putExtra(".widget.BaroWidgetService.pressure", currentPressure);
        if (settings.isMyArea()) {
            if (place != null && PlaceNameUtils.isNotEmpty(place.getName())) {
                intent.putExtra(".widget.BaroWidgetService.place", place.getName());
                intent.putExtra(".widget.BaroWidgetService.place_alt", place.getAltitude());
            }
        }
        context.sendBroadcast(intent);
        settings.setLastUpdateWidget(System.currentTimeMillis());
    }

    public final Notification buildNotification(String trend) {
        Context context = getApplicationContext();
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 31 a PendingIntent must declare its mutability.
        int requestFlags = sdkVersion >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        String channelId = "Background Service";

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(channelId) == null) {
            // IMPORTANCE_MIN keeps the ongoing notification silent and low in the shade.
            NotificationChannel channel = new NotificationChannel(channelId, "Background Service", NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(channel);
        }
        String content = context.getString(R.string.background_service_working_content_default);

        Intent mainIntent = new Intent(context, MainActivity.class);
        PendingIntent mainPending = PendingIntent.getActivity(context, 0, mainIntent, requestFlags);

        Intent graphIntent = new Intent(context, MainActivity.class);
        graphIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        graphIntent.setAction(context.getString(R.string.open_fragment_intent));
        graphIntent.putExtra("fragment_name", HistoryGraphFragment.class.getSimpleName());
        // All three PendingIntents use request code 0. This one stays separate from mainPending
        // only because its action differs, since extras are not part of the match.
        PendingIntent graphPending = PendingIntent.getActivity(context, 0, graphIntent, requestFlags);
        Intent recentIntent = new Intent(context, HistoryActivity.class);
        PendingIntent recentPending = PendingIntent.getActivity(context, 0, recentIntent, requestFlags);

        Notification.Builder builder = new Notification.Builder
                (context, channelId)
                .setContentIntent(mainPending)
                .setTicker(channelId)
                .addAction(0, context.getString(R.string.history), recentPending)
                .addAction(0, context.getString(R.string.history_graph), graphPending)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MIN)
                .setOnlyAlertOnce(true)
                .setContentTitle(context.getString(R.string.background_service_working_title))
                .setContentText(content);

        if (sdkVersion >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        return builder.build();
    }

    public final void requestLocation() {
        if (!BarometerUtils.hasLocationPermission(getApplicationContext())) {
            onLocationResult(null);
            return;
        }

        // Every path ends in onLocationResult, so the sensor is registered even without a fix. A
        // null location still blocks recording when location is on.
        LocationServices.getFusedLocationProviderClient(getApplicationContext()).getLastLocation().addOnCompleteListener(result -> {
            if (result.isSuccessful()) {
                Location loc = result.getResult();
                if (loc != null) {
                    onLocationResult(loc);
                } else {
                    onLocationResult(null);
                }
            } else {
                onLocationResult(null);
            }
        }).addOnFailureListener(error -> {
            onLocationResult(null);
        });
    }

    public final void injectDependencies() {
        ComponentFactory.builder()
                .contextModule(new ContextModule(getApplicationContext()))
                .build()
                .inject(this);
    }

    public final void evaluateAlerts(List<PressureReading> readings, float pressure,
                                Place2 place, float seaLevelPressure) {
        ArrayList<AlertRule> rules = alertStore.getAlerts();
        if (rules.size() > 0) {
            for (int i = 0; i < rules.size(); i++) {
                AlertRule rule = rules.get(i);

                if (!rule.isEnabled()) continue;

                // This is the rule's own type, not the first field of its condition string. Rule
                // types other than 0 and 1 are ignored.
                switch (rule.getType()) {
                    case 0:
                        notifyPressureTrend(rule, seaLevelPressure, readings);
                        break;
                    case 1:
                        checkRuleWithPlace(rule, pressure, place, seaLevelPressure);
                        break;
                }
            }
        }
    }

    // Condition fields: type;threshold;timeframe;source;comparison;min;max[;flag]
    public final void evaluateTrendAlert(AlertRule rule, float pressure, float seaLevelPressure,
                                    List<PressureReading> readings) {
        String[] data = rule.getDefinition().split(";");
        if (data.length < 7) return;

        int type = Integer.parseInt(data[0].replace(',', '.'));
        float threshold = Float.parseFloat(data[1].replace(',', '.'));
        float timeframe = Float.parseFloat(data[2].replace(',', '.'));
        int source = Integer.parseInt(data[3].replace(',', '.'));
        int comparison = Integer.parseInt(data[4].replace(',', '.'));
        float minValue = Float.parseFloat(data[5].replace(',', '.'));
        float maxValue = Float.parseFloat(data[6].replace(',', '.'));
        boolean useSeaLevelPressure = false;

        if (data.length > 7) {
            useSeaLevelPressure = Integer.parseInt(data[7].replace(',', '.')) == 1;
        }

        boolean conditionMet = false;
        if (type <= 2) {
            // A jump of more than 3.4 per hour between neighbours suppresses every trend type,
            // including type 2.
            if (isPressureChangingFast(readings)) return;

            // Sorts the caller's list in place. After this, the first and last entries are the
            // lowest and highest pressures.
            sortReadings(readings);
            if (readings.size() >= 2) {
                PressureReading newest = readings.get(readings.size() - 1);
                PressureReading oldest = readings.get(0);
                float difference = newest.getPressure() - oldest.getPressure();

                if (type == 2) {
                    // The allowed change scales with the timeframe: 3 hours allows 1.1.
                    conditionMet = Math.abs(difference) <= timeframe * 0.3666666666666667;
                } else if (Math.abs(difference) >= threshold) {
                    // Type 1 matches a positive difference over a positive time span. Type 0
                    // matches every other case, including a zero span.
                    conditionMet = newest.getTimestamp() - oldest.getTimestamp() > 0 && difference > 0f ? type == 1 : type == 0;
                }
            }

            // Source 0 skips the value check. Source 1 compares the offset pressure, and other
            // sources compare seaLevelPressure. Comparison 2 is strictly between min and max, and
            // unknown comparisons never match.
            if (conditionMet && source != 0) {
                float currentValue = source == 1 ? pressure : seaLevelPressure;
                switch (comparison) {
                    case 0:
                        conditionMet = currentValue < minValue;
                        break;
                    case 1:
                        conditionMet = currentValue > minValue;
                        break;
                    case 2:
                        conditionMet = currentValue > minValue && currentValue < maxValue;
                        break;
                    default:
                        conditionMet = false;
                        break;
                }
            }
        }

        // Type 3 means above threshold and type 4 means below. Types above 4 never match.
        if (type >= 3) {
            switch (type) {
                case 3:
                    conditionMet = useSeaLevelPressure ? seaLevelPressure > threshold : pressure > threshold;
                    break;
                case 4:
                    conditionMet = useSeaLevelPressure ? seaLevelPressure < threshold : pressure < threshold;
                    break;
            }
            // Forces the short cooldown for threshold types.
            timeframe = 0f;
        }

        // Cooldown in hours: a 3-hour timeframe waits 1.5 hours. Threshold types wait 0.083 hours,
        // about 299 seconds.
        float cooldownHours = timeframe != 0f ? timeframe / 2f : 0.083f;

        // A change of level fires even inside the cooldown.
        if (conditionMet && (System.currentTimeMillis() - rule.getLastNotifiedTime() >= cooldownHours * 3600f * 1000f
                || rule.getId() != rule.getLastNotifiedType())) {
            rule.setLastNotifiedTime(System.currentTimeMillis());
            rule.setLastNotifiedType(rule.getId());
            alertStore.updateAlert(rule);
            // Notification ids are the rule id + 100, so each rule replaces only its own earlier
            // notification.
            BarometerUtils.showPressureNotification(getApplicationContext(), rule.getTitle(), rule.getMessage(),
                    rule.getSoundUri(), rule.isVibrate(), rule.getId() + 100, false);
        }
    }

    public final void notifyPressureTrend(AlertRule rule, float pressure, List<PressureReading> readings) {
        if (readings.size() < 2) return;

        PressureReading newest = readings.get(readings.size() - 1);
        PressureReading oldest = readings.get(0);
        long timeSpan = newest.getTimestamp() - oldest.getTimestamp();

        // The list must span at least 3 hours from its first to its last entry.
        if (timeSpan < 3 * DateUtils.HOUR_IN_MILLIS) return;

        float change = 0f;
        // Averaging the ends smooths noise. For example, first three at 1012, 1011 and 1010 and
        // last three at 1006, 1005 and 1004 give 1005 - 1011 = -6.
        if (readings.size() >= 6) {
            float total = 0f;
            total = total + readings.get(readings.size() - 1).correctedPressure;
            total = total + readings.get(readings.size() - 2).correctedPressure;
            total = total + readings.get(readings.size() - 3).correctedPressure;
            float newAvg = total / 3f;

            total = 0f;
            total = total + readings.get(0).correctedPressure;
            total = total + readings.get(1).correctedPressure;
            float oldAvg = (total + readings.get(2).correctedPressure) / 3f;
            change = newAvg - oldAvg;
        } else if (readings.size() >= 4) {
            float total = 0f;
            total = total + readings.get(readings.size() - 1).correctedPressure;
            float newAvg = (total + readings.get(readings.size() - 2).correctedPressure) / 2f;

            total = 0f;
            total = total + readings.get(0).correctedPressure;
            float oldAvg = (total + readings.get(1).correctedPressure) / 2f;
            change = newAvg - oldAvg;
        } else {
            float newestPressure = readings.get(readings.size() - 1).correctedPressure;
            float oldestPressure = readings.get(0).correctedPressure;
            change = newestPressure - oldestPressure;
        }

        boolean isRising = change > 0f;
        change = Math.abs(change);

        // Alert level; -1 means no alert
        int level;
        // Changes up to 1.8 never alert. Between 1.8 and 4, level 0 fires only outside 1009 to
        // 1015. Between 4 and 10, only falling pressure below 1009 alerts: level 3 under 6 and
        // level 4 from 6. From 10, rising gives level 4 and falling gives level 5.
        if (change > 1.8f && change <= 4f) {
            level = pressure < 1009 || pressure > 1015 ? 0 : -1;
        } else if (change > 4f && change < 10f) {
            level = isRising ? -1 : pressure < 1009f && change < 6.0f ? 3 : -1;
            level = isRising ? level : pressure < 1009f && change >= 6.0f ? 4 : level;
        } else if (change >= 10f) {
            level = isRising ? 4 : 5;
        } else {
            level = -1;
        }

        Context context = getApplicationContext();
        // Repeats at most once an hour unless the level changes.
        if (level > -1 && (System.currentTimeMillis() - rule.getLastNotifiedTime() >= DateUtils.HOUR_IN_MILLIS || level != rule.getLastNotifiedType())) {
            TypedArray titles = context.getResources().obtainTypedArray(R.array.notification_titles);
            TypedArray messages = context.getResources().obtainTypedArray(R.array.notification_messages);
            StringBuilder sb = new StringBuilder();
            sb.append(BarometerUtils.formatPressureValue(context, isRising ? change : -change));
            sb.append(BarometerUtils.getPressureUnitLabel(context));
            String message = context.getResources().getString(messages.getResourceId(0, 0), sb.toString(), 3);
            String title = context.getResources().getString(titles.getResourceId(0, 0));
            titles.recycle();
            messages.recycle();

            rule.setLastNotifiedTime(System.currentTimeMillis());
            rule.setLastNotifiedType(level);
            alertStore.updateAlert(rule);
            BarometerUtils.showPressureNotification(context, title, message, null, true, 100, false);
        }
    }
}
