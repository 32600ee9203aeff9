package com.garteno.barometerplus.data.history;

import app.core.AlertStore;
import app.core.AppSettings;
import app.core.ChartStatistics;

public abstract class HistoryServiceInjector {
    /**
     * Sets chartStatistics despite the name. injectClock sets appSettings and injectUseCase sets
     * alertStore.
     */
    public static void injectSettings(HistoryService historyService, ChartStatistics value) {
        historyService.chartStatistics = value;
    }
    public static void injectClock(HistoryService historyService, AppSettings value) {
        historyService.appSettings = value;
    }
    public static void injectUseCase(HistoryService historyService, AlertStore value) {
        historyService.alertStore = value;
    }
}
