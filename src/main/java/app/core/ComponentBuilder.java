/*
 * Wires the history list activity. It reads one AppSettings and one ChartStatistics from the
 * app-level ActionRequest and hands those same instances to the base activity, the activity's
 * fields, the presenter built by ActivityModule and a BarometerUtils, so all of them share one
 * history repository. HistoryDatabase supplies the places store. The Builder must receive both the
 * ActionRequest and the module before build(), and inject must run before the activity uses any
 * injected field.
 */
package app.core;

import com.garteno.barometerplus.view.impl.HistoryActivity;
import com.garteno.barometerplus.view.impl.HistoryActivityInjector;

/**
 * The history list screen's component (what Dagger would generate): fills HistoryActivity's
 * injected fields and the base activity's settings from the app component and the ActivityModule.
 */
public final class ComponentBuilder {

    public final ActionRequest actionRequest;
    public final ActivityModule module;

    private ComponentBuilder(Builder builder) {
        this.actionRequest = builder.actionRequest;
        this.module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(HistoryActivity activity) {
        // Fetched once so that every consumer below gets the same instances.
        AppSettings settings = actionRequest.getAppSettings();
        ChartStatistics statistics = actionRequest.getChartStatistics();
        ServiceInjector.setSettings(activity, settings);
        HistoryActivityInjector.injectPrefs(activity, settings);
        HistoryActivityInjector.injectStatistics(activity, statistics);
        HistoryActivityInjector.injectController(activity, module.providePresenter(statistics));
        HistoryActivityInjector.injectAppState(activity,
                new DataModule().provideBarometerUtils(module.context, statistics, settings));
        HistoryActivityInjector.injectDataSource(activity, HistoryDatabase.getInstance(module.context));
    }

    public static final class Builder {
        private ActionRequest actionRequest;
        private ActivityModule module;

        public Builder actionRequest(ActionRequest actionRequest) {
            this.actionRequest = actionRequest;
            return this;
        }

        public Builder module(ActivityModule module) {
            this.module = module;
            return this;
        }

        public ComponentBuilder build() {
            if (actionRequest == null || module == null) {
                // Failing at build time keeps inject from reaching a null collaborator later.
                throw new IllegalStateException("actionRequest and module must be set");
            }
            return new ComponentBuilder(this);
        }
    }
}
