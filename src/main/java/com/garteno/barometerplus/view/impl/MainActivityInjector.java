/*
 * Assigns MainActivity's four injected fields directly. The field names do not follow the types:
 * historyRepository holds a ChartStatistics and presenterFactory a ChartPresenter, so match by
 * type when wiring. Each setter writes only its own field, so they may run in any order.
 */
package com.garteno.barometerplus.view.impl;

import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.ChartPresenter;
import app.core.ChartStatistics;

/** Static setters that write MainActivity's injected fields (used by ActivityInjector). */
public abstract class MainActivityInjector {

    public static void injectHistoryRepository(MainActivity activity, ChartStatistics historyRepository) {
        activity.historyRepository = historyRepository;
    }

    public static void injectPreferences(MainActivity activity, AppSettings preferences) {
        activity.preferences = preferences;
    }

    public static void injectBarometerUtils(MainActivity activity, BarometerUtils barometerUtils) {
        activity.barometerUtils = barometerUtils;
    }

    public static void injectPresenterFactory(MainActivity activity, ChartPresenter presenterFactory) {
        activity.presenterFactory = presenterFactory;
    }
}
