/*
 * Fills a HistoryService's repository, settings and alertStore fields through separate static
 * setters; the ChartStatistics value goes into the field named repository.
 */
package com.garteno.barometerplus.data.history;

import app.core.AlertStore;
import app.core.AppSettings;
import app.core.ChartStatistics;

public abstract class HistoryServiceInjector {
    public static void injectRepository(HistoryService historyService, ChartStatistics value) {
        historyService.repository = value;
    }
    public static void injectSettings(HistoryService historyService, AppSettings value) {
        historyService.settings = value;
    }
    public static void injectAlertStore(HistoryService historyService, AlertStore value) {
        historyService.alertStore = value;
    }
}
