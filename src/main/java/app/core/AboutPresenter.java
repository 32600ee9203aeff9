/*
 * Builds the about screen's two lines on every start, not only the first: the version name from
 * the package manager and the default pressure sensor's name from the sensor service, each
 * formatted through a string resource. The view is set by attachView and cleared by detachView, so
 * onViewStart must only run between them.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.garteno.barometerplus.R;

/**
 * Presenter of the about screen: on each start it gives the view the installed version name and
 * the name of the device's pressure sensor ("not supported" without one).
 */
public class AboutPresenter implements RangeSelectionListener {
    private final Context context;
    private AboutView view;

    public AboutPresenter(Context context) {
        // Keeps the application context, so the presenter holds no reference to the activity it
        // was built from.
        this.context = context.getApplicationContext();
    }

    @Override
    public void attachView(Object view) {
        this.view = (AboutView) view;
    }

    @Override
    public void onViewStart(boolean firstStart) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        view.setVersion(context.getString(R.string.about_version, version));

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        view.setSummary(sensor == null ? context.getString(R.string.not_support)
                : context.getString(R.string.about_sensor, sensor.getName()));
    }

    @Override
    public void onViewStop() {
    }

    @Override
    public void detachView() {
        view = null;
    }
}
