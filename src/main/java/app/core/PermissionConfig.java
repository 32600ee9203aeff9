/*
 * Immutable pair of the activity whose permissions are requested and the denial count after which
 * a permission is treated as permanently refused.
 */
package app.core;

import android.app.Activity;

/** What a PermissionHelper works with: its activity and how often a denied request is asked again. */
public class PermissionConfig {

    public final Activity activity;
    public final int attempts;

    public PermissionConfig(Activity activity, int attempts) {
        this.activity = activity;
        this.attempts = attempts;
    }
}
