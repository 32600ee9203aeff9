/*
 * Builds and injects the chart screen and the graph dialog. The builder calls change this object
 * in place, and build() returns it after checking that both the app component and HistoryModule
 * are present. Each inject reads one AppSettings and one ChartStatistics and gives those same
 * instances to the presenter factory, to a new BarometerUtils and to the target's own fields.
 */
package app.core;

import com.garteno.barometerplus.view.impl.HistoryChartActivity;
import com.garteno.barometerplus.view.impl.HistoryChartActivityInjector;

/**
 * The chart screens' component (what Dagger would generate) and its builder in one:
 * builder() starts it, actionRequest(app component) and module(HistoryModule) set it up,
 * build() checks it, and inject fills the injected fields of the chart screen or graph dialog.
 */
public final class Injector {

    public ActionRequest actionRequest;
    public HistoryModule module;

    public static Injector builder() {
        return new Injector();
    }

    public Injector actionRequest(ActionRequest actionRequest) {
        this.actionRequest = actionRequest;
        return this;
    }

    public Injector module(HistoryModule module) {
        this.module = module;
        return this;
    }

    public Injector build() {
        if (actionRequest == null || module == null) {
            throw new IllegalStateException("actionRequest and module must be set");
        }
        // Returns this same object, so the builder and the component are one instance.
        return this;
    }

    public void inject(HistoryChartActivity activity) {
        // Read once so that every field of the activity shares them.
        AppSettings settings = actionRequest.getAppSettings();
        ChartStatistics statistics = actionRequest.getChartStatistics();
        ServiceInjector.setSettings(activity, settings);
        HistoryChartActivityInjector.injectPresenter(activity, module.providePresenter(statistics, settings));
        HistoryChartActivityInjector.injectBarometerUtils(activity,
                new DataModule().provideBarometerUtils(module.context, statistics, settings));
        HistoryChartActivityInjector.injectAppSettings(activity, settings);
        HistoryChartActivityInjector.injectStatistics(activity, statistics);
    }

    public void inject(HistoryGraphFragment fragment) {
        AppSettings settings = actionRequest.getAppSettings();
        ChartStatistics statistics = actionRequest.getChartStatistics();
        // Fragment fields are set directly: the presenter factory, the repository as range
        // provider, and BarometerUtils as ad gate.
        fragment.dataSource = module.providePresenter(statistics, settings);
        fragment.rangeProvider = statistics;
        fragment.settings = settings;
        fragment.adGate = new DataModule().provideBarometerUtils(module.context, statistics, settings);
    }
}
