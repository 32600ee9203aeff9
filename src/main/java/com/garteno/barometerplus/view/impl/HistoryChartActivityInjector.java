/*
 * Gives HistoryChartActivity the four objects its chart needs (presenter, BarometerUtils,
 * AppSettings and ChartStatistics) by plain assignments to package-visible fields. Each setter
 * writes one field only, so order is free, and calling one again replaces the earlier object.
 */
package com.garteno.barometerplus.view.impl;

import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.ChartPresenter;
import app.core.ChartStatistics;

/** Static setters for HistoryChartActivity's injected fields (its members injector). */
public abstract class HistoryChartActivityInjector {

    public static void injectPresenter(HistoryChartActivity activity, ChartPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void injectBarometerUtils(HistoryChartActivity activity, BarometerUtils barometerUtils) {
        activity.barometerUtils = barometerUtils;
    }

    public static void injectAppSettings(HistoryChartActivity activity, AppSettings settings) {
        activity.appSettings = settings;
    }

    public static void injectStatistics(HistoryChartActivity activity, ChartStatistics statistics) {
        activity.statistics = statistics;
    }
}
