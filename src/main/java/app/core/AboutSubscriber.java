/*
 * Pairs the about screen's view with a factory whose create() builds a new AboutPresenter on the
 * given context each time it is called.
 */
package app.core;

import android.content.Context;

/**
 * The about screen's module: the view it serves (the base activity attaches it to the presenter)
 * and the presenter factory for it.
 */
public final class AboutSubscriber {

    public final AboutView view;

    public AboutSubscriber(AboutView view) {
        this.view = view;
    }

    public ChartPresenter providePresenter(Context context) {
        return () -> new AboutPresenter(context);
    }
}
