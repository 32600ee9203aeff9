/*
 * Connects the history screen with ChartStatistics. The view reference is set only between
 * attachView and detachView, and the asynchronous load checks it before use, so a result that
 * arrives after detach is dropped.
 */
package app.core;

/**
 * The history list's presenter: on the first start of its screen it loads every stored reading
 * (newest first) into the HistoryView; delete removes one reading from storage (the list's
 * long-press delete; the screen drops the row itself).
 */
public class ReadingDeleter implements RangeSelectionListener {

    public final ChartStatistics statistics;
    public HistoryView view;

    public ReadingDeleter(ChartStatistics statistics) {
        this.statistics = statistics;
    }

    @Override
    public void attachView(Object view) {
        this.view = (HistoryView) view;
    }

    @Override
    public void onViewStart(boolean firstStart) {
        if (firstStart) {
            load();
        }
    }

    @Override
    public void onViewStop() {
    }

    @Override
    public void detachView() {
        view = null;
    }

    public void delete(Long id) {
        statistics.deleteReading(id);
    }

    public void load() {
        view.showProgressSpinner();
        statistics.loadAll(results -> {
            // The callback runs on the database executor's thread, so the field is read once into
            // a local; a detach between the null check and the calls cannot clear it while it is
            // in use.
            HistoryView v = view;
            if (v == null) {
                return;
            }
            if (results.isEmpty()) {
                v.onEmpty();
            } else {
                v.setReadings(results);
            }
            v.hideProgressSpinner();
        });
    }
}
