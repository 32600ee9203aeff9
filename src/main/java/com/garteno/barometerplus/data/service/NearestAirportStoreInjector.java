/*
 * Sets a NearestAirportService's package-private store directly, bypassing the component's inject
 * call.
 */
package com.garteno.barometerplus.data.service;

import app.core.AppSettings;

public abstract class NearestAirportStoreInjector {
    public static void injectStore(NearestAirportService service, AppSettings store) {
        service.store = store;
    }
}
