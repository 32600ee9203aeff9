/*
 * LoaderController's implementation clears its locating flag on onFinished or onFailure and posts
 * onResult to the main thread.
 */
package app.core;

import android.location.Location;

/**
 * What LocationFetcher reports to its caller: the nearest station's METAR for a location (null when
 * the lookup failed), a failure to read the stored locations, and the end of the lookup.
 */
public interface FetchCallback {
    void onResult(Metar metar, Location location);

    void onFailure();

    void onFinished();
}
