/*
 * Wires SettingActivity by hand. The Builder collects the app component and the settings module,
 * and build stops unless both are set. inject takes the settings and history store from the app
 * component and passes them, with objects the module builds, to the activity's injector methods.
 */
package app.core;

import com.garteno.barometerplus.view.impl.SettingActivity;
import com.garteno.barometerplus.view.impl.SettingActivityInjector;

/**
 * SettingActivity's component (what Dagger would generate; the first commit calls it
 * ComponentBuilder, a name the history list's component holds): settings and history store from the
 * app component, the helper and presenter factory from its SettingsModule, the settings also into
 * the base activity.
 */
public final class SettingsComponent {

    public final ActionRequest appComponent;
    public final SettingsModule module;

    private SettingsComponent(Builder builder) {
        this.appComponent = builder.appComponent;
        this.module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Settings and statistics are fetched once, so every target of this call gets the same
     * instances; the helper is built fresh on each inject.
     */
    public void inject(SettingActivity activity) {
        AppSettings settings = appComponent.getAppSettings();
        ChartStatistics statistics = appComponent.getChartStatistics();
        ServiceInjector.setSettings(activity, settings);
        SettingActivityInjector.injectAppSettings(activity, settings);
        SettingActivityInjector.injectHistoryRepository(activity, statistics);
        SettingActivityInjector.injectAppUtils(activity,
                module.provideBarometerUtils(appComponent.getContext(), statistics, settings));
        SettingActivityInjector.injectPresenter(activity, module.providePresenter());
    }

    public static final class Builder {
        private ActionRequest appComponent;
        private SettingsModule module;

        public Builder appComponent(ActionRequest appComponent) {
            this.appComponent = appComponent;
            return this;
        }

        public Builder activityModule(SettingsModule module) {
            this.module = module;
            return this;
        }

        public SettingsComponent build() {
            // Fails at build time when a part is missing, rather than with a NullPointerException
            // later inside inject.
            if (appComponent == null || module == null) {
                throw new IllegalStateException("appComponent and activityModule must be set");
            }
            return new SettingsComponent(this);
        }
    }
}
