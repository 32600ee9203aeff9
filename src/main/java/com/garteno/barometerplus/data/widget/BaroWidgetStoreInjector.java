/*
 * Sets a BaroWidgetService's package-private store directly, bypassing the component's inject
 * call.
 */
package com.garteno.barometerplus.data.widget;

import app.core.AppSettings;

public abstract class BaroWidgetStoreInjector {
    public static void injectStore(BaroWidgetService service, AppSettings store) {
        service.store = store;
    }
}
