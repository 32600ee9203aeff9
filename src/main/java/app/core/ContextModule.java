package app.core;

import android.content.Context;

/** Module of the background components: provides the settings over the given context. */
public class ContextModule {

    public final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    public AppSettings provideAppSettings() {
        return new AppSettings(context);
    }
}
