/*
 * Binds an activity first and takes the attempt limit later, producing a PermissionConfig for
 * PermissionHelper in one build call.
 */
package app.core;

import android.app.Activity;

public class PermissionConfigBuilder {

    public final Activity activity;

    public PermissionConfigBuilder(Activity activity) {
        this.activity = activity;
    }

    /** attempts: how many denials of one permission are reported as retryable before it counts as permanent. */
    public PermissionConfig build(int attempts) {
        return new PermissionConfig(activity, attempts);
    }
}
