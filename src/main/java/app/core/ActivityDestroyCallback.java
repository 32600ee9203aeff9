/*
 * Lifecycle event that reports one fixed Activity as destroyed to whichever callback it is
 * dispatched to.
 */
package app.core;

import android.app.Activity;
import android.app.Application;

import java.util.Objects;

public final class ActivityDestroyCallback implements LifecycleEvent {

	public final Activity activity;

	public ActivityDestroyCallback(LifecycleDispatcher container, Activity activity) {
		this.activity = activity;
		// The container is only null-checked, not kept; a null container makes construction fail.
		Objects.requireNonNull(container);
	}

	@Override
	public final void dispatch(Application.ActivityLifecycleCallbacks callback) {
		callback.onActivityDestroyed(activity);
	}
}
