/*
 * Robolectric tests for the home-screen barometer widget. BaroWidgetProvider redraws on an update
 * broadcast that carries a pressure, and BaroWidgetReceiver starts BaroWidgetService, which reads
 * the pressure sensor, stores a value in AppSettings and has the widget redrawn. Each test places
 * one widget through the shadow AppWidgetManager and reads back the view it shows. redrawn must
 * follow every broadcast, because the redraw completes only after the looper has run and the
 * history has loaded.
 */
package com.garteno.barometerplus.data.widget;

import app.core.ChartStatisticsTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.AppDatabase;
import com.garteno.barometerplus.view.impl.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import app.core.AppSettings;
import app.core.ChartStatistics;
import app.core.PressureReading;

@RunWith(RobolectricTestRunner.class)
public class BaroWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(BaroWidgetProvider.class, R.layout.wg_layout_sstw_dark_trans);
        // With this altimeter unit setting the widget's altitude title reads meters, as the first
        // test checks.
        setPref(R.string.settings_key_alimeter_units, "1");
    }


    /** The update broadcast redraws the widget in the chosen unit and style; a tap opens the main screen. */
    @Test
    public void updateBroadcastRedrawsTheWidgetInEachStyle() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sett_pressure_units", "1").commit();

        // Style 4 in inHg: 1013.25 × 0.02953 ≈ 29.921, shown with three decimals.
        View view = broadcastPressure("4", 1013.25f);
        assertEquals("29.921", text(view, R.id.tv_wg_t));
        assertEquals(app.getString(R.string.inhg), text(view, R.id.tv_wg_title_t));
        assertEquals(app.getString(R.string.m), text(view, R.id.tv_wg_title_rh));
        // Style 4 has a translucent black background with alpha 0x99; style 2 below is opaque
        // white.
        assertEquals(0x99000000, ((ColorDrawable) view.getBackground()).getColor());

        view = broadcastPressure("2", 1000f);
        // 1000 × 0.02953 = 29.530; the unit setting carries over between broadcasts and only the
        // style changes.
        assertEquals("29.530", text(view, R.id.tv_wg_t));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) view.getBackground()).getColor());

        // The click goes to the view from the latest redraw, so the intent set there is the one
        // that starts MainActivity.
        view.findViewById(R.id.layout_wg).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** The receiver starts the service; its fifth sensor reading, plus the offset, is stored and drawn. */
    @Test
    public void receiverStartsTheServiceWhoseFifthReadingUpdatesTheWidget() throws Exception {
        // The 2.5 offset is added to the raw reading before it is stored.
        setPref(R.string.settings_key_offset_values_pressure, "2.5");
        // A shadow pressure sensor is registered before the service starts; without one the
        // service stops at once, as a later test shows.
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE));
        sensors.addSensor(barometer);

        // An empty intent is enough for the receiver, and the intent it started is passed to
        // buildService so the service gets exactly what the receiver sent.
        new BaroWidgetReceiver().onReceive(app, new Intent());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BaroWidgetService.class.getName(), start.getComponent().getClassName());
        ServiceController<BaroWidgetService> service =
                Robolectric.buildService(BaroWidgetService.class, start).create().startCommand(0, 1);

        // Before each of the five events nothing is stored yet, so the first four readings are not
        // saved. After the fifth, 1008 + 2.5 = 1010.5 is.
        for (int i = 0; i < 5; i++) {
            assertEquals(0f, new AppSettings(app).getLastSavePressure(), 0f);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(barometer, new float[]{1008f}).build());
        }

        assertEquals(1010.5f, new AppSettings(app).getLastSavePressure(), 0.001f);
        // Storing the fifth reading also makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // redrawn picks up the redraw the service triggered, shown with one decimal because this
        // test leaves the pressure unit unset.
        assertEquals("1010.5", text(redrawn(), R.id.tv_wg_t));
    }

    /** On a device without a pressure sensor the started service stops at once instead of waiting. */
    @Test
    public void withoutAPressureSensorTheServiceStops() {
        // No sensor is registered here, so the service has nothing to listen to.
        BaroWidgetService service = Robolectric.buildService(BaroWidgetService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Rules: the style picks the layout (unknown styles none), and the trend spans the last 4 hours only. */
    @Test
    public void styleChoosesTheLayoutAndTheTrendCoversFourHours() throws Exception {
        BaroWidgetProvider provider = new BaroWidgetProvider();
        // Styles 0 to 5 map to the layouts in the same positions, and style "6" has no layout, so
        // createLayout returns null.
        String[] styles = {"0", "1", "2", "3", "4", "5"};
        int[] layouts = {R.layout.wg_layout_sstw, R.layout.wg_layout_sstw_dark, R.layout.wg_layout,
                R.layout.wg_layout_sstw_trans, R.layout.wg_layout_sstw_dark_trans, R.layout.wg_layout_trans};
        for (int i = 0; i < styles.length; i++) {
            provider.layoutStyle = styles[i];
            assertEquals(layouts[i], provider.createLayout(app).getLayoutId());
        }
        provider.layoutStyle = "6";
        assertNull(provider.createLayout(app));

        ChartStatistics history = new ChartStatistics(app);
        long now = System.currentTimeMillis();
        // The readings are 5, 3.5 and 0.5 hours old. Only the 1000 and 1006 ones fall inside four
        // hours, a rise the widget marks as up, while the 1030 one lies outside the window.
        float[][] readings = {{1030f, 5f}, {1000f, 3.5f}, {1006f, 0.5f}};
        for (float[] r : readings) {
            long time = now - (long) (r[1] * DateUtils.HOUR_IN_MILLIS);
            history.insertReading(new PressureReading(r[0], time, time));
            // Each insert is flushed before the next, so all three are stored before the
            // broadcast.
            ChartStatisticsTest.flush();
        }
        View view = broadcastPressure("4", 1006f);
        assertEquals("1006.0 " + app.getString(R.string.up), text(view, R.id.tv_wg_t));
    }

    private View broadcastPressure(String style, float pressure) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_widget_style), style).commit();
        Intent update = new Intent(app, BaroWidgetProvider.class).setAction(app.getString(R.string.update_widget_intent));
        // The pressure comes from the broadcast extra, not from a sensor.
        update.putExtra(BaroWidgetService.KEY_PRESSURE, pressure);
        app.sendBroadcast(update);
        return redrawn();
    }

    /** Delivers pending broadcasts, waits for the history load, then runs the posted redraw. */
    private View redrawn() throws Exception {
        // Both idles are needed: the first lets the broadcast ask for the history, and the second
        // runs the redraw posted once the load ends. Reading the view before that gives the
        // previous one.
        shadowOf(Looper.getMainLooper()).idle();
        ChartStatisticsTest.flush();
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(widgetId);
    }

    private void setPref(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

}
