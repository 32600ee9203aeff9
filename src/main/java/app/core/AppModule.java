package app.core;

import android.app.Application;
import android.content.Context;

import com.garteno.barometerplus.App;

public final class AppModule {


    public final App app;

    public DataModule dataModule;

    public LocationFetcher locationFetcher;


    public AppModule(App application) {
        app = application;
    }

    public AppModule(Application application, DataModule dataModule, LocationFetcher locationFetcher) {
        app = (App) application;
        this.dataModule = dataModule;
        this.locationFetcher = locationFetcher;
    }

    /** The main screen's presenter factory (LoaderController over the location fetcher). */
    public ChartPresenter providePresenter(AppSettings settings) {
        return () -> new LoaderController(app, settings, locationFetcher);
    }

    public Context getContext() {
        return app;
    }

    public AlertStore createAlertDataStore() {
        // Each call creates a new AlertStore (the stored alert rules); nothing is cached.
        return new AlertStore(this.app);
    }

    public App getApp() {
        return app;
    }

}
