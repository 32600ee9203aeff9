/*
 * Supplies the alert-rule screen's dependencies. Each call builds a new AlertStore, and each
 * create on the returned factory builds a new AlertPresenter over the store passed in.
 */
package app.core;

import android.content.Context;

/** Module of the alert-rule screen: its rule store and the factory of its presenter. */
public final class RequestBuilder2 {
    private final Context context;

    public RequestBuilder2(Context context) {
        this.context = context;
    }

    public AlertStore provideAlertStore() {
        return new AlertStore(context);
    }

    public ChartPresenter providePresenter(final AlertStore store) {
        return () -> new AlertPresenter(store);
    }
}
