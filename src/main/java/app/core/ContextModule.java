/*
 * Carries the one context from which the service component builds all of its settings and
 * repositories.
 */
package app.core;

import android.content.Context;

/** The services' module (what Dagger would take): supplies the context their objects are made from. */
public class ContextModule {

    public final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }
}
