/*
 * Robolectric tests that start NearestAirportService against a MetarServer on a free local port,
 * optionally feed it a GPS fix, and poll until the service stops itself. They then read what it
 * stored through AppSettings. setUp points the METAR host preference at that server before any
 * test runs, and tearDown stops it and clears the static RequestQueueManager and MetarService
 * instances. One test checks only the alarm type QnhAlarmScheduler picks, and the last one points
 * the host at a port with no listener.
 */
package com.garteno.barometerplus.data.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garteno.barometerplus.R;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.core.AppSettings;
import app.core.MetarService;
import app.core.QnhAlarmScheduler;
import app.core.RequestQueueManager;
import stubs.servers.MetarServer;

/** The service finds the device, asks the METAR stand-in, stores the nearest airport's data and stops. */
@RunWith(RobolectricTestRunner.class)
public class NearestAirportServiceTest {
    Application app;
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which the next line reads back, so repeated
        // runs do not collide.
        server = MetarServer.start(0);
        useHost(server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Clearing both static instances makes the next test build them again with the host
        // preference that test sets, instead of reusing ones tied to this test's server.
        server.stop(0);
        if (RequestQueueManager.instance != null) {
            RequestQueueManager.instance.queue.stop();
        }
        RequestQueueManager.instance = null;
        MetarService.instance = null;
    }

    void useHost(int port) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_metar_host), "http://127.0.0.1:" + port).commit();
    }

    /** Starts the service, feeds the device position when given, and waits until it stops itself. */
    NearestAirportService run(Location fix) throws Exception {
        // The service is created and started before the fix is sent, so its location request is
        // already in place when the shadow location manager delivers the fix.
        NearestAirportService service = Robolectric.buildService(NearestAirportService.class).create().startCommand(0, 1).get();
        if (fix != null) {
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 15 seconds. Idling the main looper runs callbacks the service posted
        // there, and the 20 ms sleep leaves time for the server's responses on other threads.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks the condition once more after the loop, so a timeout fails with this message
        // instead of returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    static Location munich() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** An automatic interval over 30 minutes is an exact alarm that wakes the device. */
    @Test
    public void anHourlyLookupAlarmWakesTheDevice() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_qnh_auto_interval), "2").commit();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        QnhAlarmScheduler.schedule(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.RTC_WAKEUP, shadowOf(alarms).getNextScheduledAlarm().getType());
    }

    @Test
    public void storesNearestAirportForTheDevicePosition() throws Exception {
        // With fine location granted the service looks up by position; the manual-code test below
        // leaves the permission ungranted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        run(munich());
        AppSettings settings = new AppSettings(app);
        assertEquals("EDMO", settings.getLastSaveQnhAirportCode());
        // The expected QNH is 30.05 inHg converted to hPa with the factor 33.86388, about 1017.61,
        // compared within 0.001.
        assertEquals(30.05f * 33.86388f, Float.parseFloat(settings.getQnh()), 1e-3);
        assertEquals(593f, settings.getLastKnowGroundAltitude(), 0f);
        assertEquals(10f, settings.getAirportTemp(), 0f);
        assertEquals("48.1;11.5", settings.getQnhLastLocation());
    }

    /** Without location permission the manual station code is asked for. */
    @Test
    public void asksByManualCodeWithoutLocationPermission() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_qnh_airport_code), "EDDN").commit();
        // No fix is sent, so the service has only the stored airport code EDDN to work from.
        run(null);
        AppSettings settings = new AppSettings(app);
        assertEquals("EDDN", settings.getLastSaveQnhAirportCode());
        // Here 30.08 × 33.86388 ≈ 1018.63 hPa, a different reading from the one the position
        // lookup gives.
        assertEquals(30.08f * 33.86388f, Float.parseFloat(settings.getQnh()), 1e-3);
    }

    /** Server down: the lookup and its fallback fail, nothing is stored, the service still stops. */
    @Test
    public void storesNothingWhenTheServerIsDown() throws Exception {
        int closedPort;
        // Binding to port 0 and closing the socket at once yields a port that was free a moment
        // ago and now has no listener, so requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useHost(closedPort);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        run(munich());
        AppSettings settings = new AppSettings(app);
        // An empty code and a zero update time are what the settings hold when the failed lookup
        // stored nothing.
        assertEquals("", settings.getLastSaveQnhAirportCode());
        assertEquals(0L, settings.getQnhLastUpdateTime());
    }
}
