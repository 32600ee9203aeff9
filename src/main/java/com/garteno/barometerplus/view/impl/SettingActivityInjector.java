/*
 * Writes SettingActivity's four injected fields by direct assignment. As in MainActivityInjector,
 * the names differ from the types: historyRepository is a ChartStatistics and appUtils a
 * BarometerUtils. Every setter touches one field only, so call order is free, and a repeated call
 * replaces the earlier value.
 */
package com.garteno.barometerplus.view.impl;

import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.ChartPresenter;
import app.core.ChartStatistics;

/** Members injector of SettingActivity: writes its package-visible injected fields (SettingsComponent). */
public abstract class SettingActivityInjector {

    public static void injectAppSettings(SettingActivity activity, AppSettings appSettings) {
        activity.appSettings = appSettings;
    }

    public static void injectHistoryRepository(SettingActivity activity, ChartStatistics historyRepository) {
        activity.historyRepository = historyRepository;
    }

    public static void injectAppUtils(SettingActivity activity, BarometerUtils appUtils) {
        activity.appUtils = appUtils;
    }

    public static void injectPresenter(SettingActivity activity, ChartPresenter presenter) {
        activity.presenter = presenter;
    }
}
