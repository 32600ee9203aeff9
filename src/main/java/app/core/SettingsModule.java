/*
 * Builds the settings screen's helper by delegating to a new DataModule on each call, and returns
 * a presenter factory whose create builds a new SettingsPresenter.
 */
package app.core;

import android.content.Context;

/**
 * The settings screen's module (called ActivityModule by the first commit, a name the history
 * list's module holds): the helper over the history store and the screen's presenter factory.
 */
public final class SettingsModule {

    public BarometerUtils provideBarometerUtils(Context context, ChartStatistics statistics, AppSettings settings) {
        return new DataModule().provideBarometerUtils(context, statistics, settings);
    }

    public ChartPresenter providePresenter() {
        return SettingsPresenter::new;
    }
}
