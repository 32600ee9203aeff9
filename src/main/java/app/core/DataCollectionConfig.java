/*
 * Decides whether data collection is enabled: a value stored in private preferences wins, else a
 * boolean in the application manifest metadata, else true. The constructor opens one preferences
 * file per persistence key and computes the flag once, and the synchronized getter returns that
 * cached value without reading it again.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DataCollectionConfig {
  public final Context appContext;
  public final SharedPreferences prefs;
  public boolean dataCollectionEnabled;
  public final EventSink listener;

  public DataCollectionConfig(Context context, String persistenceKey, EventSink listener) {
    this.appContext = getStorageContext(context);
    // One prefs file per persistence key.
    this.prefs =
            this.appContext.getSharedPreferences(
                    "com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
    this.listener = listener;
    // Must come after the prefs assignment, because readStoredFlag reads prefs.
    this.dataCollectionEnabled = readStoredFlag();
  }

  public static Context getStorageContext(Context context) {
    return DrawableLoader.getDeviceContext(context);
  }

  public synchronized boolean isDataCollectionEnabled() {
    return this.dataCollectionEnabled;
  }

  public final boolean readStoredFlag() {
    if (this.prefs.contains("firebase_data_collection_default_enabled")) {
      // The fallback true passed to getBoolean is never used here, since contains was checked
      // first.
      return this.prefs.getBoolean("firebase_data_collection_default_enabled", true);
    } else {
      return this.readManifestFlag();
    }
  }

  public final boolean readManifestFlag() {
    try {
      PackageManager packageManager = this.appContext.getPackageManager();
      if (packageManager != null) {
        // Without GET_META_DATA, metaData stays null.
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.appContext.getPackageName(), PackageManager.GET_META_DATA);
        if (applicationInfo != null
                && applicationInfo.metaData != null
                && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
          return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
        }
      }
    } catch (PackageManager.NameNotFoundException ignored) {
    }

    // Reached when the package manager is null, the metadata lacks the key, or the package name is
    // not found.
    return true;
  }
}
