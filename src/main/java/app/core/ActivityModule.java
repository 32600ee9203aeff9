/*
 * Gives the history list screen a presenter factory.
 */
package app.core;

import android.content.Context;

/** The history list screen's module: its presenter factory. */
public final class ActivityModule {

    public final Context context;

    public ActivityModule(Context context) {
        this.context = context;
    }

    /** The history list's presenter (ReadingDeleter) over the history repository. */
    public ChartPresenter providePresenter(ChartStatistics statistics) {
        // Each create() call builds a new ReadingDeleter over the ChartStatistics passed to
        // providePresenter.
        return () -> new ReadingDeleter(statistics);
    }
}
