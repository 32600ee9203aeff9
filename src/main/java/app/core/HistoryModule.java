/*
 * Gives the chart screens a presenter factory: each call of the returned ChartPresenter builds a
 * new ChartRangeHandler over the same repository and settings.
 */
package app.core;

import android.content.Context;

/** The chart screens' module (HistoryChartActivity, HistoryGraphFragment): their presenter factory. */
public final class HistoryModule {

    public final Context context;

    public HistoryModule(Context context) {
        this.context = context;
    }

    /** The chart presenter (ChartRangeHandler) over the history repository. */
    public ChartPresenter providePresenter(ChartStatistics statistics, AppSettings settings) {
        return () -> new ChartRangeHandler(statistics, settings);
    }
}
