/*
 * Supplies a screen's history repository from the app component, and builds a new BarometerUtils
 * over the given context, repository and settings on every call.
 */
package app.core;

import android.content.Context;

/** Provides the data layer of a screen: the history repository and the helper over it. */
public class DataModule {

    public ChartStatistics provideChartStatistics(ActionRequest component) {
        return component.getChartStatistics();
    }

    public BarometerUtils provideBarometerUtils(Context context, ChartStatistics statistics, AppSettings settings) {
        return new BarometerUtils(context, statistics, settings);
    }
}
