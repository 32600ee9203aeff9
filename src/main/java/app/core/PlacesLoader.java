/*
 * Runs database work for the saved-places screen on one background thread and reports back through
 * the attached view. The screen calls attachView, then onViewStart, and detachView when it goes
 * away. A load is delivered to whichever view is attached when it finishes.
 */
package app.core;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The saved-places screen's presenter: reads the places from HistoryDatabase off the main thread and
 * hands them to the attached IMainView; deletes a place and reloads. The screen holds it as
 * BaseActivity.loader (loader 0), so it outlives configuration changes.
 */
public class PlacesLoader implements RangeSelectionListener {

    public final HistoryDatabase database;
    public final AppSettings settings;
    /**
     * One thread, so a delete queued before a reload always finishes before that reload reads the
     * list.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the worker thread reads it while the main thread attaches and detaches
     * views.
     */
    public volatile IMainView view;

    public PlacesLoader(HistoryDatabase database, AppSettings settings) {
        this.database = database;
        this.settings = settings;
    }

    @Override
    public void attachView(Object view) {
        this.view = (IMainView) view;
    }

    @Override
    public void onViewStart(boolean firstStart) {
        // view is used without a null check, so attachView must be called first.
        if (settings.isLicensed() || settings.isPlatinumEdition()) {
            view.hideAds();
        }
        // A new screen (also one rebuilt after a configuration change) loads the list once.
        if (firstStart) {
            reload();
        }
    }

    @Override
    public void onViewStop() {
    }

    @Override
    public void detachView() {
        view = null;
    }

    /** Reads every saved place and gives the list to the view (if one is still attached). */
    public void reload() {
        IMainView v = view;
        if (v != null) v.showProgress();
        executor.execute(() -> {
            ArrayList<Place2> places = database.getPlaces();
            IMainView current = view;
            if (current != null) {
                // Runs on the executor thread, not the main thread. If the view has gone
                // meanwhile, the list is dropped and hideProgress is not called.
                current.onPlacesLoaded(places);
                current.hideProgress();
            }
        });
    }

    /** Removes the place with this id from the store. */
    public void deletePlace(int id) {
        // Only removes the row; the view sees the change after the next reload.
        executor.execute(() -> database.deletePlace(id));
    }
}
