/*
 * Hands AboutActivity its ChartPresenter by writing the field directly, so that field must stay
 * package-visible.
 */
package com.garteno.barometerplus.view.impl;

import app.core.ChartPresenter;

/** Members injector of AboutActivity: writes its package-visible injected field (PresenterComponent). */
public abstract class AboutActivityInjector {

    public static void injectPresenter(AboutActivity activity, ChartPresenter presenter) {
        activity.presenter = presenter;
    }
}
