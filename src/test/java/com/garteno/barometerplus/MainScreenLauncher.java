package com.garteno.barometerplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.garteno.barometerplus.view.impl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.core.LicenseVerifier;
import app.core.StringDecoder;

/**
 * Starts the program on this machine (README: mvn -B -q test -Dtest=MainScreenLauncher): boots App
 * from the manifest under Robolectric, launches MainActivity, prints the signature check's answer,
 * then (behind the check, its exit recorded) feeds two pressure readings and prints what the screen
 * shows.
 */
@RunWith(ExitInterceptingRunner.class)
public class MainScreenLauncher {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("signature check: " + LicenseVerifier.verifyFromHex(activity, StringDecoder.getTextB(), 1)
                + " (1 passes), exit requested: " + System.getProperty(ExitInterceptingRunner.PROPERTY));
        for (float hPa : new float[]{1013.25f, 1009.6f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[]{hPa}).build());
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("reading " + hPa + " hPa -> pressure: " + activity.binding.pressureText.getText()
                    + " | altitude: " + activity.binding.altitudeText.getText());
        }
    }
}
