/*
 * Writes the alert screen's three collaborators (AlertStore, ChartPresenter, AppSettings) straight
 * into AlertActivity's package-visible fields. Each setter assigns one field and nothing else, so
 * they can run in any order.
 */
package com.garteno.barometerplus.view.impl;

import app.core.AlertStore;
import app.core.AppSettings;
import app.core.ChartPresenter;

/**
 * Members injector of AlertActivity: writes its package-visible injected fields, as
 * AddAlertFragmentInjector does for the add-rule dialog.
 */
public abstract class AlertActivityInjector {

    public static void injectRepository(AlertActivity activity, AlertStore repository) {
        activity.repository = repository;
    }

    public static void injectPresenter(AlertActivity activity, ChartPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void injectAppSettings(AlertActivity activity, AppSettings settings) {
        activity.appSettings = settings;
    }
}
