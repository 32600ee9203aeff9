/*
 * Creates the shared settings and pressure history once at process start and keeps them in fields
 * that components read through getters. The component, analytics and ads flag are filled lazily on
 * first use, and WorkManager receives a default configuration from here.
 */
package com.garteno.barometerplus;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.Iconics;

import app.core.ActionRequest;
import app.core.AppSettings;
import app.core.ChartStatistics;
import app.core.StringDecoder;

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
    /** The app component the screens' components are built from (getComponent()). */
    public ActionRequest appComponent;
    public FirebaseAnalytics analytics;
    /** Set once the Mobile Ads SDK was initialised by a screen (BaseActivity.initAds). */
    public boolean adsInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built first in onCreate, so anything created later finds settings and history ready;
        // StringDecoder.init also runs before any screen reads its strings.
        appSettings = new AppSettings(this);
        chartStatistics = new ChartStatistics(this);
        StringDecoder.init(this);
        // The screens draw FontAwesome icons (menus, drawer, altitude line).
        Iconics.init(this);
        Iconics.registerFont(new FontAwesome());
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public ChartStatistics getChartStatistics() {
        return chartStatistics;
    }

    public ActionRequest getComponent() {
        // The first call builds the component over this application, and later calls return that
        // same instance.
        if (appComponent == null) {
            appComponent = new ActionRequest(this);
        }
        return appComponent;
    }

    public FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }

    public void onAdsInitialized(Activity activity) {
        adsInitialized = true;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // An empty builder leaves every WorkManager setting at its default.
        return new Configuration.Builder().build();
    }
}
