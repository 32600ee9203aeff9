/*
 * Runs on WorkManager's background thread and blocks it on a latch. The location lookup starts on
 * the main thread, onResult copies a found METAR into the settings, and onFinished releases the
 * latch. The work succeeds only if onResult stored something before the wait ended.
 */
package com.garteno.barometerplus;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.ComponentFactory;
import app.core.ContextModule;
import app.core.FetchCallback;
import app.core.LocationFetcher;
import app.core.Metar;

/**
 * The periodic QNH update that BarometerUtils.scheduleQnhUpdate enqueues (unique work "QNH_UPDATE",
 * tag "WORK_MANAGER_AW"): the lookup of NearestAirportService run by WorkManager. It waits until
 * LocationFetcher has finished, then reports success when the nearest airport's QNH was stored.
 */
public class AviationWeatherWorker extends Worker implements FetchCallback {

    @Inject
    AppSettings appSettings;
    final CountDownLatch finished = new CountDownLatch(1);
    /**
     * Written on the main thread by onResult and read on the worker thread after the wait, hence
     * volatile.
     */
    volatile boolean stored;

    public AviationWeatherWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // Injection must happen before onResult uses appSettings; it is done here because
        // WorkManager constructs the worker.
        ComponentFactory.builder().contextModule(new ContextModule(context)).build().inject(this);
        if (!BarometerUtils.isNetworkAvailable(context)) {
            return Result.failure();
        }
        // The location providers answer on the looper of the thread that asked: ask from the main one.
        new Handler(Looper.getMainLooper()).post(() -> new LocationFetcher(context).setCallback(this));
        try {
            // The boolean that await returns is ignored: if ten minutes pass without onFinished,
            // the worker reports whatever stored holds at that moment.
            finished.await(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            return Result.failure();
        }
        return stored ? Result.success() : Result.failure();
    }

    /** Stores the reading as NearestAirportService does. */
    @Override
    public void onResult(Metar metar, Location location) {
        if (metar == null) {
            return;
        }
        // A latitude of exactly 0 counts as southern.
        appSettings.setNorthernHem(metar.getLatitude() > 0);
        // A temperature equal to -273.0 is not written, so the stored airport temperature keeps
        // its last value.
        if (metar.getTemperature() != -273.0f) {
            appSettings.setAirportTemp(metar.getTemperature());
        }
        appSettings.setQnh(metar.getQnh() + "");
        appSettings.setQnhLastUpdateTime(System.currentTimeMillis());
        appSettings.setLastSaveQnhAirportCode(metar.getStationId());
        // Saved as "lat;lng"; for example, 52.1 and 4.3 give "52.1;4.3".
        appSettings.setQnhLastLocation(location.getLatitude() + ";" + location.getLongitude());
        appSettings.setLastKnowGroundAltitude(metar.getElevation());
        stored = true;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onFinished() {
        finished.countDown();
    }
}
