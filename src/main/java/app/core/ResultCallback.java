/*
 * Takes a raw List, so receivers cast each element to PressureReading themselves.
 */
package app.core;

import java.util.List;

/**
 * Receives the readings a ChartStatistics load found (PressureReading items), on the database
 * executor's thread.
 */
public interface ResultCallback {

    void onResult(List results);
}
