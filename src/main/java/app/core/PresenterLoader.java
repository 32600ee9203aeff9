/*
 * Keeps one presenter per screen across configuration changes. The loader outlives the activity,
 * so onStartLoading hands back the cached presenter, and only the first start, or a start after a
 * reset, asks the factory for a new one.
 */
package app.core;

import android.content.Context;

import androidx.loader.content.Loader;

/**
 * Loader 0 of every BaseActivity: makes the presenter with the screen's ChartPresenter on the
 * first load and hands the same presenter back on later starts.
 */
public class PresenterLoader extends Loader<RangeSelectionListener> {

    public final ChartPresenter factory;
    public RangeSelectionListener presenter;

    public PresenterLoader(Context context, ChartPresenter factory) {
        super(context);
        this.factory = factory;
    }

    @Override
    protected void onStartLoading() {
        if (presenter != null) {
            deliverResult(presenter);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        presenter = factory.create();
        deliverResult(presenter);
    }

    @Override
    protected void onReset() {
        // Dropping the reference means the next start builds a fresh presenter through
        // onForceLoad.
        presenter = null;
    }
}
