/*
 * Drives the main screen while it is shown. onViewStart registers the pressure sensor and, where
 * present, the temperature and humidity sensors. On the first start it also triggers the view's
 * data-ready and version checks, the alert download and, with automatic QNH, the station lookup.
 * onViewStop unregisters everything. Sensor events and network results reach the view only while
 * one is attached, and network results are posted to the main thread. The view must be attached
 * before onViewStart, which dereferences it.
 */
package app.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's presenter: feeds the pressure, temperature and humidity sensors to the view,
 * looks up the nearest station's weather (LocationFetcher) and loads the alerts list. reset()
 * reloads the alerts, cancel() stops the station lookup.
 */
public class LoaderController implements RangeSelectionListener, SensorEventListener {

    public final Context context;
    public final AppSettings settings;
    public final LocationFetcher locationFetcher;
    /**
     * Moves alert and station results onto the main thread before they touch the view.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public SensorManager sensorManager;
    public SensorCallback view;
    /**
     * True between locate() and either the lookup's end or cancel(); it gates result delivery and
     * release().
     */
    public boolean locating;
    /**
     * Set at each start so the progress views hide on the first pressure event after it.
     */
    public boolean firstReading;

    public LoaderController(Context context, AppSettings settings, LocationFetcher locationFetcher) {
        this.context = context.getApplicationContext();
        this.settings = settings;
        this.locationFetcher = locationFetcher;
    }

    @Override
    public void attachView(Object view) {
        // Throws ClassCastException if the object is not a SensorCallback.
        this.view = (SensorCallback) view;
    }

    @Override
    public void onViewStart(boolean firstStart) {
        // Fetched lazily once and reused across starts.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor pressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressure == null) {
            // Without a pressure sensor, the other sensors and the first-start work are skipped
            // too.
            view.showNotSupported();
            return;
        }
        firstReading = true;
        sensorManager.registerListener(this, pressure, SensorManager.SENSOR_DELAY_UI);
        Sensor temperature = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        if (temperature != null) {
            sensorManager.registerListener(this, temperature, SensorManager.SENSOR_DELAY_NORMAL);
        }
        Sensor humidity = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        if (humidity != null) {
            sensorManager.registerListener(this, humidity, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Runs only on the first start, so returning to the screen does not download the alerts
        // again or restart the lookup.
        if (firstStart) {
            view.onDataReady();
            view.checkVersionUpdate();
            loadAlerts();
            if (settings.isQnhAuto()) {
                locate();
            }
        }
    }

    @Override
    public void onViewStop() {
        if (sensorManager != null) {
            // One call removes this listener from all three sensors.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A local copy, so a detach during the event cannot null the view midway.
        SensorCallback v = view;
        if (v == null) {
            return;
        }
        // All three sensors report their reading in values[0].
        float value = event.values[0];
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PRESSURE:
                v.onPressureChanged(value);
                // Altitude is measured against the standard 1013.25 hPa atmosphere: a reading of
                // 1013.25 gives 0 m, and lower pressure gives a positive height.
                v.onAltitudeChanged(value, SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, value));
                v.updateAltitudeText();
                if (firstReading) {
                    firstReading = false;
                    v.hideProgressViews();
                }
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                v.onTemperatureChanged(value);
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                v.onHumidityChanged(value);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Reloads the alerts list (MainActivity.checkVersionUpdate calls it every 12 hours). */
    public void reset() {
        loadAlerts();
    }

    /** Stops the station lookup, e.g. when location access was denied. */
    public void cancel() {
        // release() is called only while a lookup is running, so repeated cancels call it at most
        // once.
        if (locating) {
            locating = false;
            locationFetcher.release();
        }
    }

    public void locate() {
        locating = true;
        // Only the callback is installed here; the flag drops when the lookup finishes or fails.
        locationFetcher.setCallback(new FetchCallback() {
            @Override
            public void onResult(Metar weather, Location location) {
                // Checked here and again on the main thread, because the view may detach between
                // the post and its run.
                if (locating && view != null) {
                    mainHandler.post(() -> {
                        if (view != null) {
                            view.onLocationResult(weather, location);
                        }
                    });
                }
            }

            @Override
            public void onFinished() {
                locating = false;
            }

            @Override
            public void onFailure() {
                locating = false;
            }
        });
    }

    /** Reads the alerts list (a JSON array) from StringDecoder.getAlertsUrl(), when one is set. */
    public void loadAlerts() {
        final String url = StringDecoder.getAlertsUrl();
        // An empty URL turns off the alerts feature.
        if (url.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                final List<AlertEvent> alerts = parseAlerts(download(url));
                mainHandler.post(() -> {
                    if (view != null) {
                        view.onAlertsLoaded(alerts);
                    }
                });
            } catch (Exception e) {
                // Network and parse errors are only logged; the view is never told.
                e.printStackTrace();
            }
        }).start();
    }

    public static String download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second connect and read limits keep the download thread from hanging indefinitely.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until the end of the stream, where read returns -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The disconnect runs even when reading fails.
            connection.disconnect();
        }
    }

    /** [{"id":1,"package":"...","title":"...","message":"...","icon":"...","link":"...","button":"..."}] */
    public static List<AlertEvent> parseAlerts(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        List<AlertEvent> alerts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Missing keys fall back to 0 or empty text, except package, which defaults to "none".
            // A non-object element throws and fails the whole list.
            alerts.add(new AlertEvent(o.optInt("id"), o.optString("package", "none"), o.optString("title"),
                    o.optString("message"), o.optString("icon"), o.optString("link"), o.optString("button")));
        }
        return alerts;
    }
}
