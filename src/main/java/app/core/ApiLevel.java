/*
 * Reports Android API level checks as static booleans. The isAtLeastApiNN methods compare
 * Build.VERSION.SDK_INT with 28, 29, 30 or 31. The remaining methods return true without
 * consulting the device.
 */
package app.core;

import android.os.Build;

public abstract class ApiLevel {
    /**
     * Constant true, so a branch guarded by this or the other constant methods runs on every API
     * level.
     */
    public static boolean isBaselineSupported() {
        return true;
    }

    public static boolean isAtLeastApi28() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isAtLeastApi29() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isLegacySupported() {
        return true;
    }

    public static boolean isAtLeastApi30() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static boolean isCoreSupported() {
        return true;
    }

    public static boolean isAtLeastApi31() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean isDefaultSupported() {
        return true;
    }

    public static boolean isMinimumSupported() {
        return true;
    }

    public static boolean isStandardSupported() {
        return true;
    }

    public static boolean isCommonSupported() {
        return true;
    }
}
