/*
 * Sets the fragment's package-private presenter field directly, outside the component-based inject
 * path.
 */
package com.garteno.barometerplus.view.impl;

import app.core.ChartPresenter;

public abstract class AddAlertFragmentInjector {

    public static void injectPresenter(AddAlertFragment addAlertFragment, ChartPresenter presenter) {
        addAlertFragment.presenter = presenter;
    }
}
