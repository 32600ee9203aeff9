package com.garteno.barometerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.core.AppSettings;
import app.core.MetarService;
import app.core.RequestQueueManager;
import stubs.servers.MetarServer;

/** WorkManager runs the periodic QNH worker, which stores the nearest airport's QNH. */
@RunWith(RobolectricTestRunner.class)
public class AviationWeatherWorkerTest {
    HttpServer server;

    @Before
    public void resetWorkManager() throws Exception {
        // WorkManager keeps its instance in static fields, which outlive one test's application
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (RequestQueueManager.instance != null) {
            RequestQueueManager.instance.queue.stop();
        }
        RequestQueueManager.instance = null;
        MetarService.instance = null;
    }

    @Test
    public void workerStoresTheNearestAirportQnh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = MetarServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_metar_host), "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // WorkManager runs work only in the app's main process, which it finds by the process name
        ShadowApplication.setProcessName(app.getPackageName());
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName())
                .setExecutor(Executors.newSingleThreadExecutor()).build());
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AviationWeatherWorker.class).build();
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.enqueue(request).getResult().get();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.75);
        fix.setLongitude(-73.9);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
        long end = System.currentTimeMillis() + 15000;
        while (!info.getState().isFinished() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // the worker asks the location providers from the main thread once it runs
            shadowOf(locationManager).simulateLocation(fix);
            Thread.sleep(20);
            info = workManager.getWorkInfoById(request.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        AppSettings settings = new AppSettings(app);
        assertEquals("KLGA", settings.getLastSaveQnhAirportCode());
        assertEquals(30.12f * 33.86388f, Float.parseFloat(settings.getQnh()), 1e-3);
        assertTrue(settings.getQnhLastUpdateTime() > 0);
    }
}
