/*
 * Wraps the App object and hands out its settings, its history statistics and the App itself as a
 * Context. The getters delegate to App on each call instead of holding their own fields.
 */
package app.core;

import android.content.Context;

import com.garteno.barometerplus.App;

/**
 * The application component (what Dagger would generate): the app-wide objects every screen's
 * component draws from. App.getComponent() makes it once.
 */
public class ActionRequest {

    public final App app;

    public ActionRequest(App app) {
        this.app = app;
    }

    public App getApp() {
        return app;
    }

    public Context getContext() {
        return app;
    }

    public AppSettings getAppSettings() {
        return app.getAppSettings();
    }

    public ChartStatistics getChartStatistics() {
        return app.getChartStatistics();
    }
}
