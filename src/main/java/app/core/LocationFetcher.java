/*
 * Finds a location and reads a Metar for it through MetarService, reporting to a FetchCallback.
 * setCallback stores the callback and calls startLocating, which first fills the injected settings
 * and statistics fields. The lookup then branches: the fused client when Play services are present
 * and platform GPS and network providers otherwise. Without location permission it uses a station
 * code from settings and, as a last resort, the first saved PressureReading. Each route ends in
 * fetchMetar or in release, which stops provider updates, calls onFinished, cancels the pending
 * fused request and hides the progress indicator.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;

import com.garteno.barometerplus.data.AppDatabase;

import java.util.List;

import javax.inject.Inject;

public class LocationFetcher {
   @Inject
   ChartStatistics statistics;
   @Inject
   AppSettings settings;
   public FetchCallback callback;
   /**
    * Index 0 listens to GPS and index 1 to the network provider; startProviderUpdates registers
    * them network first and stopProviderUpdates removes both.
    */
   public final ProviderLocationListener[] providers = new ProviderLocationListener[]{new ProviderLocationListener(LocationManager.GPS_PROVIDER), new ProviderLocationListener(LocationManager.NETWORK_PROVIDER)};
   public LocationManager locationManager = null;
   public Context context;
   /**
    * Used for station-code lookups; latitude and longitude 360 lie outside valid coordinate
    * ranges, and fetchFromDatabase treats 360 as no saved position.
    */
   public Location manualLocation = new Location("Manual");
   public CancellationTokenSource cancellationTokenSource;

   public LocationFetcher(Context context) {
      this.context = context;
      this.manualLocation.setLatitude(360.0);
      this.manualLocation.setLongitude(360.0);
      // Its token goes with the fused request so that release can cancel a request still in
      // flight.
      this.cancellationTokenSource = new CancellationTokenSource();
   }

   public static void deliverLocation(LocationFetcher fetcher, Location location) {
      fetcher.onLocationReceived(location);
   }

   public final void completeAndStop() {
      if (this.callback != null) {
         this.callback.onFinished();
      }

      this.release();
   }

   /**
    * With location permission the fused client is asked directly. Without it, the code typed in
    * settings is used only when it is exactly four characters after trimming: " ABCD " qualifies,
    * while "ABC" falls through to fetchByCodeOrDb.
    */
   public final void fetchByCode() {
      if (BarometerUtils.hasLocationPermission(context)) {
         this.fetchFromFusedClient(this.context);
      } else {
         String code = this.settings.getQnhAirportCode().trim();
         if (code.length() == 4) {
            this.fetchMetar(this.manualLocation, code);
         } else {
            this.fetchByCodeOrDb();
         }
      }
   }

   /**
    * Called from fetchByCode when the typed code is unusable. With location services off it gives
    * up; otherwise it tries the last saved code, which is not trimmed, and then the saved
    * readings.
    */
   public final void fetchByCodeOrDb() {
      if (!BarometerUtils.isLocationEnabled(this.context)) {
         this.release();
         return;
      }

      String code = this.settings.getLastSaveQnhAirportCode();
      if (code.length() == 4) {
         this.fetchMetar(this.manualLocation, code);
      } else {
         this.fetchFromDatabase();
      }
   }

   /**
    * Runs the repository load on the database executor, and only the first reading counts. A
    * coordinate of 360 means no real position, so the lookup ends; a null or empty list ends it
    * too. A load error calls onFailure before logging and releasing.
    */
   public final void fetchFromDatabase() {
      AppDatabase.databaseWriteExecutor.execute(() -> {
         LocationRepository.getInstance(this.context).loadLocations((result) -> {
            if (result instanceof Result.Success) {
               List locations = (List)((Result.Success)result).getData();
               if (locations != null && locations.size() > 0) {
                  Location location = new Location("Manual");
                  double latitude = ((PressureReading)locations.get(0)).getLatitude();
                  double longitude = ((PressureReading)locations.get(0)).getLongitude();
                  location.setLatitude(latitude);
                  location.setLongitude(longitude);
                  if (latitude != 360.0 && longitude != 360.0) {
                     this.fetchMetar(location, "");
                  } else {
                     this.release();
                  }
               } else {
                  this.release();
               }
            }

            if (result instanceof Result.Error) {
               Exception error = ((Result.Error)result).getException();
               if (this.callback != null) {
                  this.callback.onFailure();
               }

               this.logError(error);
               this.release();
            }

         });
      });
   }

   public final void fetchFromFusedClient(Context context) {
      if (!BarometerUtils.hasLocationPermission(context)) {
         this.release();
      } else {
         // Asks for balanced-power accuracy with the shared cancellation token. A null result or
         // an unsuccessful task both end the lookup.
         LocationServices.getFusedLocationProviderClient(context).getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, this.cancellationTokenSource.getToken()).addOnCompleteListener((task) -> {
            if (task.isSuccessful()) {
               Location location = task.getResult();
               if (location != null) {
                  this.onLocationReceived(location);
               } else {
                  this.release();
               }
            } else {
               this.release();
            }
         }).addOnFailureListener((error) -> {
            // the completion listener above has released already
         });
      }
   }

   public final boolean isPlayServicesAvailable() {
      return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS;
   }

   public final void logError(Exception error) {
      boolean isRequestFailure = error.getCause() instanceof NetworkError;
      boolean isResponseFailure = error.getCause() instanceof ParseError;
      boolean isServiceFailure = error.getCause() instanceof ServerError;

   }

   /**
    * Provider updates stop right after a fix arrives, so the listeners stop feeding this method.
    * The fetch itself runs on the executor and first checks that location services are still
    * enabled.
    */
   public final void onLocationReceived(Location location) {
      AppDatabase.databaseWriteExecutor.execute(() -> {
         if (BarometerUtils.isLocationEnabled(this.context)) {
            this.fetchMetar(location, "");
         } else {
            this.release();
         }

      });
      this.stopProviderUpdates();
   }

   public final void release() {
      this.stopProviderUpdates();
      if (this.callback != null) {
         this.callback.onFinished();
      }

      if (this.cancellationTokenSource != null) {
         this.cancellationTokenSource.cancel();
      }

      ProgressIndicator.hide();
   }

   /**
    * Callers pass either a real location with an empty code or the 360 placeholder location with a
    * four-character code. A success reports the Metar, or null if none came back, and an error
    * reports null. Both cases then release, so on this path onResult comes before onFinished.
    */
   public final void fetchMetar(Location location, String code) {
      AppDatabase.databaseWriteExecutor.execute(() -> {
         MetarService.getInstance(this.context).fetchMetars(location, code, this.settings, (result) -> {
            if (result instanceof Result.Success) {
               Metar metar = (Metar)((Result.Success)result).getData();
               if (metar != null) {
                  if (this.callback != null) {
                     this.callback.onResult(metar, location);
                  }
               } else if (this.callback != null) {
                  this.callback.onResult(null, location);
               }

               this.release();
            }

            if (result instanceof Result.Error) {
               Exception error = ((Result.Error)result).getException();
               if (this.callback != null) {
                  this.callback.onResult(null, location);
               }

               this.logError(error);
               this.release();
            }

         });
      });
   }

   /**
    * Injection has to come first because fetchByCode reads settings. With location services off,
    * release is posted one second later on the main looper instead of running at once.
    */
   public final void startLocating() {
      ContextModule module = new ContextModule(this.context);
      ComponentFactory.builder().contextModule(module).build().inject(this);
      if (BarometerUtils.isIndicatorEnabled(this.context)) {
         ProgressIndicator.show(this.context);
      }

      if (!BarometerUtils.isLocationEnabled(this.context)) {
         (new Handler(Looper.getMainLooper())).postDelayed(() -> {
            this.release();
         }, 1000L);
      } else if (!this.isPlayServicesAvailable()) {
         this.startProviderUpdates();
      } else {
         this.fetchByCode();
      }

   }

   public final void startProviderUpdates() {
      // Without location permission the providers refuse the request: ask by station code, as fetchByCode does.
      if (!BarometerUtils.hasLocationPermission(this.context)) {
         this.fetchByCode();
         return;
      }

      if (this.locationManager == null) {
         this.locationManager = (LocationManager)this.context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
      }

      // Each provider is tried separately, so a missing or refused provider does not stop the
      // other. The values 2000 ms and 100 m are the minimum time and distance between updates.
      boolean requested = false;
      try {
         this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000L, 100.0F, this.providers[1]);
         requested = true;
      } catch (SecurityException securityError) {
      } catch (IllegalArgumentException argumentError) {
      }

      try {
         this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 100.0F, this.providers[0]);
         requested = true;
      } catch (SecurityException securityError) {
      } catch (IllegalArgumentException argumentError) {
      }

      // No provider took the request: the lookup ends here.
      if (!requested) {
         this.release();
      }

   }

   /**
    * Removal is attempted only with permission, and each failure is swallowed so the second
    * listener is still removed. Dropping the manager makes the next start look it up again.
    */
   public final void stopProviderUpdates() {
      if (this.locationManager != null) {
         ProviderLocationListener[] listeners = this.providers;
         int count = listeners.length;

         int i;
         for(i = 0; i < count; ++i) {
            ProviderLocationListener listener = listeners[i];

            try {
               if (BarometerUtils.hasLocationPermission(this.context)) {
                  this.locationManager.removeUpdates(listener);
               }
            } catch (Exception error) {
            }
         }

         this.locationManager = null;
      }

   }

   public void setCallback(FetchCallback callback) {
      this.callback = callback;
      this.startLocating();
   }

   /**
    * Copies each fix into lastLocation and hands it to onLocationReceived; enable, disable and
    * status changes are ignored.
    */
   public class ProviderLocationListener implements LocationListener {
      public Location lastLocation;

      public ProviderLocationListener(String provider) {
         this.lastLocation = new Location(provider);
      }

      @Override
      public void onLocationChanged(Location location) {
         this.lastLocation.set(location);
         LocationFetcher.deliverLocation(LocationFetcher.this, location);
      }

      @Override
      public void onProviderDisabled(String provider) {
      }

      @Override
      public void onProviderEnabled(String provider) {
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
      }
   }
}
