/*
 * Lists the calls the presenter makes on the main screen, from raw sensor values to altitude, the
 * weather lookup, the alert list and the overlay state.
 */
package app.core;

import android.location.Location;

import java.util.List;

/**
 * The main screen as its presenter (LoaderController) sees it: sensor readings, the station
 * weather, the server's alerts and the progress overlay.
 */
public interface SensorCallback {

    void onPressureChanged(float pressure);

    /** Ambient temperature in °C, as the temperature sensor reports it. */
    void onTemperatureChanged(float temperature);

    void onAltitudeChanged(float pressure, float altitude);

    void onHumidityChanged(float humidity);

    void updateAltitudeText();

    void onLocationResult(Metar weather, Location location);

    /**
     * A raw List, so the element type is whatever the alert loader puts in.
     */
    void onAlertsLoaded(List alerts);

    void checkVersionUpdate();

    void onDataReady();

    void hideProgressViews();

    void showNotSupported();
}
