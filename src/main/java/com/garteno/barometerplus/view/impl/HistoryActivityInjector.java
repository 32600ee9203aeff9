/*
 * Fills a HistoryActivity's fields from outside it: each static method writes one given object
 * into one field with no checks, so call order does not matter and a null is stored as is.
 */
package com.garteno.barometerplus.view.impl;

import app.core.BarometerUtils;
import app.core.ChartPresenter;
import app.core.ChartStatistics;
import app.core.AppSettings;
import app.core.HistoryDatabase;

public abstract class HistoryActivityInjector {

    public static void injectStatistics(HistoryActivity activity, ChartStatistics statistics) {
        activity.statistics = statistics;
    }

    public static void injectPrefs(HistoryActivity activity, AppSettings prefs) {
        activity.prefs = prefs;
    }

    public static void injectController(HistoryActivity activity, ChartPresenter controller) {
        activity.controller = controller;
    }

    public static void injectAppState(HistoryActivity activity, BarometerUtils appState) {
        activity.appState = appState;
    }

    /**
     * A second call overwrites the earlier dataSource; only the last value is kept.
     */
    public static void injectDataSource(HistoryActivity activity, HistoryDatabase dataSource) {
        activity.dataSource = dataSource;
    }
}
