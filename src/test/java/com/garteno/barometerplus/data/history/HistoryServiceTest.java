package com.garteno.barometerplus.data.history;

import app.core.ChartStatisticsTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.AppDatabase;
import com.garteno.barometerplus.data.widget.BaroWidgetProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.HistoryFixtures;
import app.core.PressureReading;
import app.core.WidgetScheduler;

/** HistoryService's recording cycle, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryServiceTest {
    static final String ACTION = "com.garteno.barometerplus.get_barometer_data";

    Application app;
    SensorManager sensorManager;
    Sensor pressure;

    @Before
    public void setUp() throws Exception {
        HistoryFixtures.closeStores();
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(pressure);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_offset_values_pressure), "1.5").commit();
    }

    @Test
    public void startedWithItsActionRecordsOneReadingNotifiesAndUpdatesTheWidget() throws Exception {
        HistoryService service = start(new Intent(app, HistoryService.class).setAction(ACTION));
        feed(5, 1000f);

        List<PressureReading> rows = rows(1);
        assertEquals(1001.5f, rows.get(0).getPressure(), 1e-3);
        waitForNotificationText(BarometerUtils.formatPressureWithUnit(app, 1001.5f));
        Intent widget = widgetBroadcast();
        assertEquals(BaroWidgetProvider.class.getName(), widget.getComponent().getClassName());
        assertEquals(1001.5f, widget.getFloatExtra(".widget.BaroWidgetService.pressure", 0f), 1e-3);
        assertFalse(shadowOf(sensorManager).hasListener(service));
    }

    @Test
    public void aStartWithoutTheActionRecordsNothing() throws Exception {
        HistoryService service = start(new Intent(app, HistoryService.class));
        assertFalse(shadowOf(sensorManager).hasListener(service));
        ChartStatisticsTest.flush();
        assertTrue(stored().isEmpty());
    }

    @Test
    public void theReceiversAlarmLeadsToARecordedReading() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        WidgetScheduler.schedule(app);
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HistoryService.class.getName(), started.getComponent().getClassName());
        start(started);
        feed(5, 990f);
        assertEquals(991.5f, rows(1).get(0).getPressure(), 1e-3);
    }

    @Test
    public void readingsBelow280AreDroppedAndTheCycleEnds() throws Exception {
        HistoryService service = start(new Intent(app, HistoryService.class).setAction(ACTION));
        feed(5, 250f);
        assertFalse(shadowOf(sensorManager).hasListener(service));
        ChartStatisticsTest.flush();
        assertTrue(stored().isEmpty());
    }

    @Test
    public void aReadingIsStoredOnlyHalfTheIntervalAfterTheLastOne() throws Exception {
        HistoryService service = start(new Intent(app, HistoryService.class));
        AppSettings settings = new AppSettings(app);
        long interval = settings.getPressureTrackIntervalMillis();
        settings.setLastSavePressureTime(System.currentTimeMillis() - interval / 2 - 60000);
        service.recordReading(1000f);
        rows(1);
        settings.setLastSavePressureTime(System.currentTimeMillis() - interval / 2 + 60000);
        service.recordReading(1010f);
        settings.setLastSavePressureTime(System.currentTimeMillis() - interval / 2 - 60000);
        service.recordReading(1020f);
        rows(2);
        ChartStatisticsTest.flush();
        List<PressureReading> rows = stored();
        assertEquals(2, rows.size());
        assertEquals(2023f, rows.get(0).getPressure() + rows.get(1).getPressure(), 1e-3);
    }

    @Test
    public void aCycleShowsAndStoresItsTrendWhenShutdownRunsDuringTheLoadCallback() throws Exception {
        HistoryFixtures.store(1010f, 200, null);
        HistoryFixtures.store(1000f, 10, null);
        HistoryService service = start(new Intent(app, HistoryService.class).setAction(ACTION));
        // the load callback, once it has set the service's readings, waits until shutdown has run
        CountDownLatch shutDown = new CountDownLatch(1);
        service.settings = new AppSettings(app) {
            @Override
            public boolean isPressureNoti() {
                try {
                    shutDown.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return super.isPressureNoti();
            }
        };
        feed(5, 1000f);
        shutDown.countDown();
        String falling = app.getString(R.string.down);
        waitForNotificationText(falling);
        assertEquals(falling, new AppSettings(app).getTrend());
    }

    HistoryService start(Intent intent) {
        return Robolectric.buildService(HistoryService.class, intent).create().startCommand(0, 1).get();
    }

    void feed(int events, float value) {
        for (int i = 0; i < events; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(pressure, new float[]{value}).build());
        }
    }

    /** The history table's rows, newest first (Room refuses the main thread: read on its executor). */
    List<PressureReading> stored() throws Exception {
        return AppDatabase.databaseWriteExecutor.submit(() -> AppDatabase.getInstance(app).historyDao().getAll()).get();
    }

    /** Waits until the history table holds the given number of rows (newest first). */
    List<PressureReading> rows(int count) throws Exception {
        List<PressureReading> rows = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            rows = stored();
            if (rows.size() >= count) break;
        }
        assertEquals(count, rows.size());
        return rows;
    }

    void waitForNotificationText(String expectedPart) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Notification notification = shadowOf(manager).getNotification(10000);
            text = notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            if (text != null && text.contains(expectedPart)) return;
        }
        throw new AssertionError("notification text: " + text);
    }

    Intent widgetBroadcast() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (app.getString(R.string.update_widget_intent).equals(intent.getAction())) return intent;
        }
        throw new AssertionError("no widget broadcast");
    }

}
