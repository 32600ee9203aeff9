/*
 * Turns request codes into platform permission lists and drives the request-and-result cycle for
 * one activity. init or ask starts a request, going through the listener's rationale when the
 * system says one is due. The system's answer is passed to handleResult, which clears or counts
 * denials per code and uses config.attempts to choose between a retryable and a permanent denial.
 * Codes whose permissions do not exist on the running Android version map to empty lists and are
 * never requested.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseIntArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions of a screen, by request code: 1 storage, 3 coarse location, 4 fine
 * location, 5 notifications (6 background location). init() asks for what is missing, through
 * the listener's rationale when the system says one is due; the request methods ask directly
 * (the rationale was shown already). handleResult reports grants and denials to the listener.
 */
public class PermissionHelper {

    public static final int STORAGE = 1;
    public static final int COARSE_LOCATION = 3;
    public static final int FINE_LOCATION = 4;
    public static final int NOTIFICATIONS = 5;
    public static final int BACKGROUND_LOCATION = 6;

    public interface PermissionListener {
        /** Location was granted: the next step (background location) may be asked. */
        default void onLocationGranted() { }

        void onPermissionDenied(int requestCode);

        default void onPermissionPermanentlyDenied(int requestCode) { }

        void showSnackbar(int requestCode);

        void showRationale(int requestCode);
    }

    public final PermissionConfig config;
    public final Activity activity;
    public final PermissionListener listener;
    /**
     * Denials per request code since that code's last grant; a missing key reads as 0.
     */
    public final SparseIntArray denials = new SparseIntArray();

    public PermissionHelper(PermissionConfig config, PermissionListener listener) {
        this.config = config;
        this.activity = config.activity;
        this.listener = listener;
    }

    /** Asks for location, then (Android 13 and later) notifications, whichever is missing first. */
    public void init() {
        // Either location grant is enough to skip the location request. Only one request is
        // started per call, and location comes before notifications.
        if (!isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) && !isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ask(COARSE_LOCATION);
        } else if (Build.VERSION.SDK_INT >= 33 && !isGranted(Manifest.permission.POST_NOTIFICATIONS)) {
            ask(NOTIFICATIONS);
        }
    }

    public void requestStoragePermission() {
        request(STORAGE);
    }

    public void requestCoarseLocation() {
        request(COARSE_LOCATION);
    }

    public void requestFineLocation() {
        request(FINE_LOCATION);
    }

    public void requestNotificationPermission() {
        request(NOTIFICATIONS);
    }

    public void requestBackgroundLocation() {
        // Goes straight to the system request with no rationale step, and only on Android 10 and
        // later, where the permission exists.
        if (Build.VERSION.SDK_INT >= 29 && !isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            request(BACKGROUND_LOCATION);
        }
    }

    public void handleResult(int[] grantResults, int requestCode) {
        // An empty result array, which the system can return for an interrupted request, counts as
        // a denial.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            denials.delete(requestCode);
            if (requestCode == COARSE_LOCATION || requestCode == FINE_LOCATION) {
                listener.onLocationGranted();
            }
            return;
        }
        // Example with attempts 3: the first and second denials report onPermissionDenied while
        // the system still offers a rationale. The third denial, or any denial after which the
        // system no longer offers a rationale, reports onPermissionPermanentlyDenied.
        int count = denials.get(requestCode) + 1;
        denials.put(requestCode, count);
        String[] permissions = permissions(requestCode);
        // Only the first permission of the list is checked, which for FINE_LOCATION is the fine
        // one.
        boolean canAskAgain = permissions.length > 0
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
        if (canAskAgain && count < config.attempts) {
            listener.onPermissionDenied(requestCode);
        } else {
            listener.onPermissionPermanentlyDenied(requestCode);
        }
    }

    public final void ask(int requestCode) {
        String[] permissions = permissions(requestCode);
        // When a rationale is due, nothing is requested here; a request follows only if request is
        // called afterwards.
        if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
            listener.showRationale(requestCode);
        } else {
            request(requestCode);
        }
    }

    public final void request(int requestCode) {
        String[] permissions = permissions(requestCode);
        // Empty lists (storage on Android 10 and later, notifications before 13, background
        // location before 10) skip the system call, so no dialog or result follows.
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public final boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String[] permissions(int requestCode) {
        switch (requestCode) {
            case STORAGE:
                return Build.VERSION.SDK_INT >= 29 ? new String[0]
                        : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case COARSE_LOCATION:
                return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            case FINE_LOCATION:
                // Fine location is asked together with coarse, and handleResult counts it as
                // granted only if both are granted.
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case NOTIFICATIONS:
                return Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
            case BACKGROUND_LOCATION:
                return Build.VERSION.SDK_INT >= 29 ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION} : new String[0];
            default:
                return new String[0];
        }
    }
}
