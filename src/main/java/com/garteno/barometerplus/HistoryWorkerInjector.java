package com.garteno.barometerplus;

import app.core.AlertStore;
import app.core.AppSettings;
import app.core.ChartStatistics;

public abstract class HistoryWorkerInjector {
    /**
     * Despite its name, this sets chartStatistics. settings is set by injectClock and
     * alertStore by injectUseCase.
     */
    public static void injectSettings(HistoryWorker historyWorker, ChartStatistics value) {
        historyWorker.chartStatistics = value;
    }
    public static void injectClock(HistoryWorker historyWorker, AppSettings value) {
        historyWorker.settings = value;
    }
    public static void injectUseCase(HistoryWorker historyWorker, AlertStore value) {
        historyWorker.alertStore = value;
    }
}
