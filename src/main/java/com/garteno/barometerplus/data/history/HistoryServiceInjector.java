package com.garteno.barometerplus.data.history;

import app.core.AlertStore;
import app.core.AppSettings;
import app.core.ChartStatistics;

public abstract class HistoryServiceInjector {
    /**
     * Sets repository despite the name. injectClock sets settings and injectUseCase sets
     * alertStore.
     */
    public static void injectSettings(HistoryService historyService, ChartStatistics value) {
        historyService.repository = value;
    }
    public static void injectClock(HistoryService historyService, AppSettings value) {
        historyService.settings = value;
    }
    public static void injectUseCase(HistoryService historyService, AlertStore value) {
        historyService.alertStore = value;
    }
}
