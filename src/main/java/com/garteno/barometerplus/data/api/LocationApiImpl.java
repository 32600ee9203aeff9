/*
 * Finds the device's location once and uses it to fetch QNH data, then reports the result or a
 * failure to one LocationApi.Callback. start injects the managers, may take a wake lock, and then
 * picks a path. Without network it fails after one second. When the availability check returns
 * non-zero, it registers platform LocationManager listeners for the network and GPS providers.
 * Otherwise it connects an ApiClient, and onConnected asks for fused updates or falls back to a
 * stored airport code or a geo lookup. The first fix goes to handleLocation, which starts a
 * QnhService.FetchTask and stops updates; onQnhLoaded, onQnhFailed and the lookup's onFailure each
 * notify the callback and call release.
 */
package com.garteno.barometerplus.data.api;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.garteno.barometerplus.utils.Utils;
import com.google.android.gms.location.LocationRequest;

import java.util.Collections;
import java.util.List;

import lib.ApiClient;
import lib.ApiClientImpl;
import lib.AppModule;
import lib.ConnectionStatus;
import lib.FusedLocationProvider;
import lib.GeoLocation;
import lib.GeoLookupService;
import lib.Injected;
import lib.LocationApi;
import lib.LocationComponent;
import lib.LocationServiceApis;
import lib.LocationUpdateListener;
import lib.LocationUpdatesRequest;
import lib.Managers;
import lib.Permissions;
import lib.PlayServices;
import lib.PromoClient;
import lib.PromoLookup;
import lib.QnhInfo;
import lib.QnhRequest;
import lib.QnhService;
import lib.Requirements;
import lib.ServiceApi;
import lib.WakeLocks;

public class LocationApiImpl implements LocationApi, ApiClient.ConnectionCallbacks, ApiClient.FailureListener,
        LocationUpdateListener, QnhRequest.Listener {
    private static final String TAG = LocationApiImpl.class.getSimpleName();
    /**
     * Filled by LocationComponent.inject inside start, so both managers are null until start runs.
     */
    @Injected
    public Managers.DataManager mDataManager;
    @Injected
    public Managers.PrefManager mPrefManager;
    /**
     * Created lazily on the platform path of start, and set back to null by removeLocationUpdates
     * so a later start gets it again.
     */
    private LocationManager locationManager = null;
    /**
     * Built only on the client path of start, and set to null once handleLocation or release
     * disconnects it.
     */
    private ApiClientImpl apiClient = null;
    /**
     * Created in start, and every FetchTask is an inner instance of it, so no fetch can begin
     * before start.
     */
    QnhService qnhTask;
    /**
     * Set by start; every outcome checks it for null before calling it.
     */
    LocationApi.Callback callback;
    private Application application;
    private Application applicationContext;
    /**
     * Index 0 is GPS and index 1 is network; start picks listeners by these positions and
     * removeLocationUpdates walks all of them.
     */
    private LocationProviderListener[] providerListeners = {
        new LocationProviderListener(LocationManager.GPS_PROVIDER),
        new LocationProviderListener(LocationManager.NETWORK_PROVIDER)
    };

    public final void start(LocationApi.Callback callback) {
        this.callback = callback;

        LocationComponent.Builder builder = new LocationComponent.Builder((byte) 0);
        builder.module = new AppModule(application);
        Requirements.Modules.checkSet(builder.module, AppModule.class);
        new LocationComponent(builder.module, (byte) 0).inject(this);

        qnhTask = new QnhService();
        // The wake lock is taken when "sett_wake_lock" is true (its default) or the SDK is above
        // 25, so on API 26 and later it is always taken; release gives it back.
        if (Boolean.valueOf(mPrefManager.preferences.sharedPreferences.getBoolean("sett_wake_lock", true))
                || Build.VERSION.SDK_INT > 25) {
            WakeLocks.acquire(applicationContext);
        }

        if (!Utils.isNetworkAvailable(applicationContext)) {
            // new Handler() binds to the calling thread's Looper, so start must run on a Looper
            // thread; the error is reported after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (LocationApiImpl.this.callback != null) {
                        LocationApiImpl.this.callback.onError();
                    }
                    release();
                    release();
                }
            }, 1000);
        } else if (PlayServices.getInstance().checkAvailability(applicationContext) != 0) {
            if (locationManager == null) {
                locationManager = (LocationManager) applicationContext.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            }

            // Each provider is requested in its own try, so a denied permission or a missing
            // provider on one still lets the other register. Updates come at most every 2000 ms
            // and 100 m. When neither registers, the callback is told and everything is released.
            boolean requested = false;
            try {
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 2000,  100, providerListeners[1]);
                requested = true;
            } catch (SecurityException ignored) {
            } catch (IllegalArgumentException ex) {
                ex.getMessage();
            }

            try {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 2000,  100, providerListeners[0]);
                requested = true;
            } catch (SecurityException ignored) {
            } catch (IllegalArgumentException ex) {
                ex.getMessage();
            }

            if (!requested) {
                onQnhFailed();
            }
        } else {
            // This object is registered for both connection callbacks and failures, so onConnected
            // or onConnectionFailed below drives the next step.
            ApiClient.Builder clientBuilder = new ApiClient.Builder(applicationContext);
            ServiceApi<Object> locationApi = LocationServiceApis.locationApi;
            clientBuilder.apis.put(locationApi, null);
            List scopes = Collections.emptyList();
            clientBuilder.requiredScopes.addAll(scopes);
            clientBuilder.impliedScopes.addAll(scopes);
            if (this == null) {
                throw new NullPointerException(String.valueOf("Listener must not be null"));
            }
            clientBuilder.connectionCallbacks.add(this);
            if (this == null) {
                throw new NullPointerException(String.valueOf("Listener must not be null"));
            }
            clientBuilder.failureListeners.add(this);
            apiClient = clientBuilder.build();
            // connect is called only when the availability check returns 0, the same test that
            // guards disconnect elsewhere.
            if (PlayServices.getInstance().checkAvailability(applicationContext) == 0 && apiClient != null) {
                apiClient.connect();
            }
        }
    }

    @Override
    public final void onConnected(Bundle bundle) {
        boolean locationPermission = true;

        // From API 29, an app that is not in the foreground is handled as if it had no location
        // permission, which sends control to the airport-code and lookup fallbacks.
        if (!Utils.isAppInForeground(applicationContext) && Build.VERSION.SDK_INT >= 29) {
            locationPermission = false;
        }

        // Fused updates are requested only when network, a connected client and the foreground
        // check all hold; any miss goes to the else branch.
        if (Utils.isNetworkAvailable(applicationContext) && apiClient != null && apiClient.isConnected()
                && locationPermission) {
            LocationRequest locationRequest = LocationRequest.ˏ();
            locationRequest.ˋ = 102;
            LocationRequest.ˎ();
            locationRequest.ॱ = 2000;
            if (!locationRequest.ˎ) {
                locationRequest.ˊ = (long) (locationRequest.ॱ / 6.0);
            }
            // Without either location permission the client is disconnected and nothing is
            // fetched. The callback is told, and everything is released.
            if (Permissions.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && Permissions.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (PlayServices.getInstance().checkAvailability(applicationContext) == 0 && apiClient != null) {
                    apiClient.disconnect();
                }
                onQnhFailed();
                return;
            }

            FusedLocationProvider fusedLocationProvider = LocationServiceApis.fusedLocationApi;
            ApiClientImpl client = apiClient;
            // The update request needs a Looper on the calling thread; without one a
            // NullPointerException is thrown before anything runs.
            if (Looper.myLooper() == null) {
                throw new NullPointerException(String.valueOf("Calling thread must be a prepared Looper thread."));
            }
            // Fixes from this request arrive at this object's onLocationChanged.
            client.execute(new LocationUpdatesRequest(client, locationRequest, this));
        } else {
            // A user-set code is used only when it is exactly four characters after trimming, so "
            // EDDF " becomes "EDDF" and is fetched, while "EDF" falls through.
            String trim = mPrefManager.preferences.sharedPreferences.getString("qnh_airport_code", "").trim();
            if (trim.length() == 4) {
                // 360 stands for an unknown coordinate
                qnhTask.new FetchTask(this, 360, 360, trim).execute(new String[0]);
            } else {
                if (Utils.isNetworkAvailable(applicationContext)) {
                    String string = mPrefManager.preferences.sharedPreferences.getString("last_qnh_airport_code", "");
                    // This is the code that onQnhLoaded stored from the last successful result,
                    // and it is also accepted only at four characters.
                    if (string.length() == 4) {
                        qnhTask.new FetchTask(this, 360, 360, string).execute(new String[0]);
                        return;
                    }

                    new PromoClient();
                    // The lookup URL is built from fixed values; the response is handled by
                    // lookupCallback below.
                    String str = "DQ0FiYzEyMyakdHZTJtcFIxS1J5RjRlT0tTN19VZyUzRCUzRA==".substring(11);

                    String str2 = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));

                    String format = String.format("https://api.promo-service.example/index.php/promoapp/%s/%s",
                            "com.example.barometerplus", str2);
                    GeoLookupService task = new GeoLookupService();
                    PromoLookup.Callback<List<GeoLocation>> lookupCallback = new PromoLookup.Callback<List<GeoLocation>>() {
                        @Override
                        public final void onResult(List<GeoLocation> location) {
                            // Only the first result is used. A null or empty list, or a 360
                            // coordinate, ends as a failed lookup.
                            if (location != null && location.size() > 0) {
                                double latitude = location.get(0).latitude;
                                double longitude = location.get(0).longitude;

                                // Either coordinate equal to 360 counts as unknown, matching the
                                // marker used for code-only fetches above.
                                if (latitude != 360 && longitude != 360) {
                                    qnhTask.new FetchTask(LocationApiImpl.this, latitude, longitude, "").execute(
                                        new String[0]);
                                    return;
                                }
                            }
                            onFailure();
                        }

                        @Override
                        public final void onFailure() {
                            if (callback != null) {
                                callback.onLookupFailed();
                            }

                            release();
                        }
                    };
                    // The lookup runs asynchronously, and onResult or onFailure finishes the flow.
                    task.new LookupTask(lookupCallback, format).execute(new Void[0]);
                } else {
                    // No network for any source: the callback is told and everything is released.
                    onQnhFailed();
                }
            }
        }
    }

    /**
     * A suspension only disconnects: the callback is not told and release is not called here.
     */
    @Override
    public final void onConnectionSuspended(int i) {
        if (PlayServices.getInstance().checkAvailability(applicationContext) == 0 && apiClient != null) {
            apiClient.disconnect();
        }
    }

    /**
     * A failed connection disconnects and then reports through onQnhFailed, which also releases.
     */
    @Override
    public final void onConnectionFailed(ConnectionStatus connectionStatus) {
        if (PlayServices.getInstance().checkAvailability(applicationContext) == 0 && apiClient != null) {
            apiClient.disconnect();
        }
        onQnhFailed();
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Fused updates land here and take the same single-fix path as the platform listeners.
        new StringBuilder("onLocationChanged: ").append(location);
        handleLocation(location);
    }

    @Override
    public final void onQnhLoaded(List<QnhInfo> list) {
        // The first entry's qnh is stored as a string, and its code feeds the last-code fallback
        // in onConnected. The callback still gets the list even when it is null or empty; then
        // everything is released.
        if (list != null && list.size() > 0) {
            float f = list.get(0).qnh;
            String str = list.get(0).airportCode;
            // The value is saved with String.valueOf, so 1013.25f is stored as "1013.25".
            mPrefManager.preferences.sharedPreferences.edit().putString("sett_qnh", String.valueOf(f)).apply();
            mPrefManager.preferences.sharedPreferences.edit().putString("last_qnh_airport_code", str).apply();
        }

        if (callback != null) {
            callback.onQnhResult(list);
        }
        release();
    }

    @Override
    public final void onQnhFailed() {
        if (callback != null) {
            callback.onError();
        }
        release();
    }

    /**
     * One fix is enough: updates stop after the first location, even when no network means no
     * fetch starts (the callback is then told and everything is released). Fused updates stop
     * with the client's disconnect.
     */
    private void handleLocation(Location location) {
        if (Utils.isNetworkAvailable(applicationContext)) {
            qnhTask.new FetchTask(this, location.getLatitude(), location.getLongitude(), "").execute(new String[0]);
        } else {
            onQnhFailed();
        }
        // removeLocationUpdates also clears locationManager, so a later release skips the listener
        // loop.
        removeLocationUpdates();
        if (PlayServices.getInstance().checkAvailability(applicationContext) == 0 && apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

    /**
     * On repeated calls, locationManager and apiClient are already null and those steps are
     * skipped; WakeLocks.release is still called each time.
     */
    final void release() {
        removeLocationUpdates();
        if (PlayServices.getInstance().checkAvailability(applicationContext) == 0 && apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
        WakeLocks.release();
    }

    /**
     * Both context fields get the same Application; start must be called before any callback can
     * arrive.
     */
    public LocationApiImpl(Application application) {
        this.application = application;
        applicationContext = application;
    }

    /**
     * A listener is removed only while a location permission is still granted. An exception from
     * one removal is swallowed so the other listener is still tried, and the manager is cleared
     * afterwards.
     */
    private void removeLocationUpdates() {
        if (locationManager != null) {
            for (int i = 0; i < providerListeners.length; i++) {
                try {
                    if (Permissions.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                            || Permissions.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        locationManager.removeUpdates(providerListeners[i]);
                    }
                } catch (Exception ex) {
                }
            }

            locationManager = null;
        }
    }

    /**
     * There is one listener per platform provider. lastLocation starts with the provider name and
     * is overwritten by each fix, and the first fix ends all updates through handleLocation.
     */
    final class LocationProviderListener implements LocationListener {
        private Location lastLocation;
        private LocationApiImpl outer = LocationApiImpl.this;

        public LocationProviderListener(String provider) {
            String unused = LocationApiImpl.TAG;
            lastLocation = new Location(provider);
        }

        @Override
        public final void onLocationChanged(Location location) {
            String unused = LocationApiImpl.TAG;
            new StringBuilder("onLocationChanged: ").append(location);
            lastLocation.set(location);
            outer.handleLocation(location);
        }

        @Override
        public final void onProviderDisabled(String str) {
            String unused = LocationApiImpl.TAG;
        }

        @Override
        public final void onProviderEnabled(String str) {
            String unused = LocationApiImpl.TAG;
        }

        @Override
        public final void onStatusChanged(String str, int status, Bundle bundle) {
            String unused = LocationApiImpl.TAG;
        }
    }
}
