/*
 * Sets an AviationWeatherWorker's appSettings field from outside the worker, replacing any
 * previous value.
 */
package com.garteno.barometerplus;

import app.core.AppSettings;

public abstract class AviationWeatherWorkerInjector {
    public static void injectDependency(AviationWeatherWorker aviationWeatherWorker, AppSettings value) {
        aviationWeatherWorker.appSettings = value;
    }
}
