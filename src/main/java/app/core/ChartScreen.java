/*
 * Callback surface of the chart presenter: the loaded range's readings, plus a progress spinner
 * shown around each load.
 */
package app.core;

import java.util.List;

/** What the chart presenter (ChartRangeHandler) shows on the chart screen and the graph dialog. */
public interface ChartScreen {

    /** The readings of the chosen range (and place), oldest first; called on a background thread. */
    void onPressuresLoaded(List<PressureReading> readings);

    void showProgressSpinner();

    void hideProgressSpinner();
}
