/*
 * Callable that returns the app instance id for a request's app only when analytics storage
 * consent is granted by both the stored consent state for that app id and the request's own
 * consent settings. If either denies it, the callable logs a message and returns null.
 */
package app.core;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class AppInstanceIdCallable implements Callable {

	final com.google.android.gms.measurement.internal.u456 measurement;
	final AppRequest request;

	public AppInstanceIdCallable(com.google.android.gms.measurement.internal.u456 measurement, AppRequest request) {
		this.request = request;
		this.measurement = Objects.requireNonNull(measurement);
	}

	@Override
	public final Object call() {
		String appId = (String) Preconditions.checkNotNull(request.appId);
		ConsentState consent = measurement.ʻ(appId);
		ConsentType analytics = ConsentType.ANALYTICS_STORAGE;
		// Either source denying analytics storage is enough to return null; both must grant it.
		if (!consent.isGranted(analytics) || !ConsentState.fromSettings(request.consentSettings, 100).isGranted(analytics)) {
			measurement.ॱ().ʾ().ॱ("Analytics storage consent denied. Returning null app instance id");
			return null;
		}
		// Reached only after both consent checks grant analytics storage.
		return measurement.ʼˋ(request).ʼᐝ();
	}
}
