/*
 * Lazily creates one partial wake lock, held in a static field and shared by all callers. Both
 * methods are synchronized on the class, so acquire and release called from different threads do
 * not race on creating the lock or on the held check.
 */
package app.core;

import android.content.Context;
import android.os.PowerManager;

/**
 * The partial wake lock the background services and receivers share while they work. It is not
 * reference counted: one release() drops it, and extra releases do nothing.
 */
public class ServiceLock {
    public static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "barometerplus:service");
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
