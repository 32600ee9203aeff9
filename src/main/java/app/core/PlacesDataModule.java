/*
 * Supplies the places screen's presenter as a factory: each use of the returned ChartPresenter
 * builds a fresh PlacesLoader over this one HistoryDatabase.
 */
package app.core;

/**
 * The saved-places screen's module (what AreaInjector draws from): the places store and the
 * presenter factory over it.
 */
public final class PlacesDataModule {

    public final HistoryDatabase database;

    public PlacesDataModule(HistoryDatabase database) {
        this.database = database;
    }

    public ChartPresenter providePresenter(AppSettings settings) {
        return () -> new PlacesLoader(database, settings);
    }
}
