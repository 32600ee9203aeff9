/*
 * Assigns a HistoryWorker's chartStatistics, settings and alertStore fields, with one static
 * method per field, so a caller can set each dependency separately on a worker that already
 * exists.
 */
package com.garteno.barometerplus;

import app.core.AlertStore;
import app.core.AppSettings;
import app.core.ChartStatistics;

public abstract class HistoryWorkerInjector {
    public static void injectChartStatistics(HistoryWorker historyWorker, ChartStatistics value) {
        historyWorker.chartStatistics = value;
    }
    public static void injectSettings(HistoryWorker historyWorker, AppSettings value) {
        historyWorker.settings = value;
    }
    public static void injectAlertStore(HistoryWorker historyWorker, AlertStore value) {
        historyWorker.alertStore = value;
    }
}
