/*
 * Registers a named shadow pressure sensor and launches AboutActivity through setup. It then
 * compares the binding's texts with the package's version name and that sensor's name.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** The about screen shows the version name and the pressure sensor's name. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionAndPressureSensor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(barometer).setName("BMP388 Pressure Sensor");
        // The sensor is added before the activity is built, so it is present when the screen
        // queries the sensor manager.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(barometer);

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Idling runs any work the activity posted while filling in the texts.
        shadowOf(Looper.getMainLooper()).idle();

        // The expected version comes from the package manager, so the test follows whatever
        // version the build carries.
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        assertEquals("Version " + versionName, activity.binding.versionText.getText().toString());
        assertEquals("Pressure sensor: BMP388 Pressure Sensor", activity.binding.summaryText.getText().toString());
    }
}
