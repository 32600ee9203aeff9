/*
 * Single entry point for starting a foreground service across API levels.
 */
package app.core;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

/** Starts a service in the foreground; the service type is passed on from Android Q, where it exists. */
public class ForegroundServiceHelper {
    public static void startForeground(Service service, int id, Notification notification, int foregroundServiceType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(id, notification, foregroundServiceType);
        } else {
            // Before Q the type argument is dropped, since the two-argument overload has no such
            // parameter.
            service.startForeground(id, notification);
        }
    }
}
