package com.garteno.barometerplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.garteno.barometerplus.data.AppDatabase;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;

import app.core.HistoryFixtures;
import app.core.PressureReading;

/** WorkManager runs HistoryWorker, which records a reading from the pressure sensor. */
@RunWith(RobolectricTestRunner.class)
public class HistoryWorkerTest {

    @Before
    @After
    public void reset() throws Exception {
        HistoryFixtures.closeStores();
        // WorkManager keeps its instance in static fields, which outlive one test's application
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void workManagerRunsTheWorkerAndItStoresTheReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(pressure);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_offset_values_pressure), "-2").commit();

        // WorkManager's own Room database refuses the main thread: a background executor, as the build recipe says;
        // it runs work only in the app's main process, which it finds by the process name
        ShadowApplication.setProcessName(app.getPackageName());
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName())
                .setExecutor(Executors.newSingleThreadExecutor()).build());
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(HistoryWorker.class).build();
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.enqueue(request).getResult().get();
        WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
        for (long end = System.currentTimeMillis() + 10000; !info.getState().isFinished() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            info = workManager.getWorkInfoById(request.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());

        // the worker's listener stays registered after doWork; its tenth event is recorded
        for (int i = 0; i < 10; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(pressure, new float[]{1005f}).build());
        }
        List<PressureReading> rows = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            rows = AppDatabase.databaseWriteExecutor.submit(() -> AppDatabase.getInstance(app).historyDao().getAll()).get();
            if (!rows.isEmpty()) break;
        }
        assertEquals(1, rows.size());
        assertEquals(1003f, rows.get(0).getPressure(), 1e-3);
    }
}
