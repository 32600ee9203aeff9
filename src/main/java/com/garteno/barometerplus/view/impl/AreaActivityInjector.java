/*
 * Assigns AreaActivity's presenter and settings by direct field writes. Each setter touches only
 * its own field, so the two can be called in any order.
 */
package com.garteno.barometerplus.view.impl;

import app.core.AppSettings;
import app.core.ChartPresenter;

/** Static setters that write AreaActivity's injected fields (used by AreaInjector). */
public abstract class AreaActivityInjector {

    public static void injectPresenter(AreaActivity activity, ChartPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void injectAppSettings(AreaActivity activity, AppSettings appSettings) {
        activity.appSettings = appSettings;
    }
}
