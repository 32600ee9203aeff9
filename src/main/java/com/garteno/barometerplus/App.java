package com.garteno.barometerplus;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import app.core.AppSettings;
import app.core.ChartStatistics;

/**
 * The application: holds the settings and the pressure history shared by the screens, services and
 * workers.
 *
 * No manifest merge adds WorkManager's own initializer here, so the application provides WorkManager's
 * configuration itself: the first WorkManager.getInstance(context) initializes it from
 * getWorkManagerConfiguration().
 */
public class App extends Application implements Configuration.Provider {

    public AppSettings appSettings;
    public ChartStatistics chartStatistics;

    @Override
    public void onCreate() {
        super.onCreate();
        appSettings = new AppSettings(this);
        chartStatistics = new ChartStatistics(this);
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public ChartStatistics getChartStatistics() {
        return chartStatistics;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
