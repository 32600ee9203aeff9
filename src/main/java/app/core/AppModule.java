package app.core;

import android.content.Context;

import com.garteno.barometerplus.App;

public final class AppModule {


    public final App app;


    public AppModule(App application) {
        app = application;
    }

    public Context getContext() {
        return app;
    }

    public AlertDataStore createAlertDataStore() {
        // Each call creates a new AlertDataStore named "alertDatas"; nothing is cached.
        return new AlertDataStore(this.app, "alertDatas");
    }

    public App getApp() {
        return app;
    }

}
