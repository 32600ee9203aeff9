package com.garteno.barometerplus.view.impl;

import app.core.BarometerUtils;
import app.core.ChartPresenter;
import app.core.ChartStatistics;
import app.core.AppSettings;
import app.core.HistoryDatabase;

/**
 * Static setters that write HistoryActivity fields directly. Each call replaces the previous value
 * without a null check, so the last call wins.
 */
public abstract class HistoryActivityInjector {

    public static void setHistoryFilter(HistoryActivity activity, ChartStatistics historyFilter) {
        activity.settings4 = historyFilter;
    }

    public static void setHistoryData(HistoryActivity activity, AppSettings dataSource) {
        activity.prefs = dataSource;
    }

    public static void setHistoryChart(HistoryActivity activity, ChartPresenter presenter) {
        activity.controller = presenter;
    }

    public static void setBatteryHelper(HistoryActivity activity, BarometerUtils appState) {
        activity.appState = appState;
    }

    public static void setHistoryDetails(HistoryActivity activity, HistoryDatabase dataSource) {
        activity.dataSource = dataSource;
    }
}
