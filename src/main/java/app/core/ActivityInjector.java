/*
 * Wires MainActivity from the app component and its AppModule. inject() reads the app settings and
 * gets one ChartStatistics from the data module, then passes that same instance to both the
 * history repository field and the barometer utilities. Last it sets the presenter factory built
 * over the settings. The builder refuses to build until both parts are set, so inject never meets
 * a null component or module.
 */
package app.core;

import com.garteno.barometerplus.view.impl.MainActivity;
import com.garteno.barometerplus.view.impl.MainActivityInjector;

/**
 * MainActivity's component (what Dagger would generate): fills its injected fields and the base
 * activity's settings from the app component and the activity's AppModule.
 */
public final class ActivityInjector {

    public final ActionRequest appComponent;
    public final AppModule appModule;

    private ActivityInjector(Builder builder) {
        this.appComponent = builder.appComponent;
        this.appModule = builder.appModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(MainActivity activity) {
        AppSettings settings = appComponent.getAppSettings();
        ChartStatistics statistics = appModule.dataModule.provideChartStatistics(appComponent);
        ServiceInjector.setSettings(activity, settings);
        MainActivityInjector.injectPreferences(activity, settings);
        MainActivityInjector.injectHistoryRepository(activity, statistics);
        MainActivityInjector.injectBarometerUtils(activity,
                appModule.dataModule.provideBarometerUtils(appModule.getContext(), statistics, settings));
        MainActivityInjector.injectPresenterFactory(activity, appModule.providePresenter(settings));
    }

    public static final class Builder {
        private ActionRequest appComponent;
        private AppModule appModule;

        public Builder appComponent(ActionRequest appComponent) {
            this.appComponent = appComponent;
            return this;
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = appModule;
            return this;
        }

        public ActivityInjector build() {
            // A missing part throws here, at build time, instead of as a null pointer inside
            // inject.
            if (appComponent == null || appModule == null) {
                throw new IllegalStateException("appComponent and appModule must be set");
            }
            return new ActivityInjector(this);
        }
    }
}
