/*
 * Fills the dependencies of background services and workers from a single context. Unlike the
 * screen components, every inject call builds fresh AppSettings, ChartStatistics and AlertStore
 * objects, so no two targets share these wrappers. Each ChartStatistics still reaches the one
 * AppDatabase instance. Targets that have an injector class are filled through it, while
 * LocationFetcher gets its fields assigned directly. build() demands the ContextModule, and inject
 * must run before the target's fields are used.
 */
package app.core;

import android.content.Context;

import com.garteno.barometerplus.AviationWeatherWorker;
import com.garteno.barometerplus.AviationWeatherWorkerInjector;
import com.garteno.barometerplus.HistoryWorker;
import com.garteno.barometerplus.HistoryWorkerInjector;
import com.garteno.barometerplus.data.history.HistoryService;
import com.garteno.barometerplus.data.history.HistoryServiceInjector;
import com.garteno.barometerplus.data.service.NearestAirportService;
import com.garteno.barometerplus.data.service.NearestAirportStoreInjector;
import com.garteno.barometerplus.data.widget.BaroWidgetService;
import com.garteno.barometerplus.data.widget.BaroWidgetStoreInjector;

/**
 * The component of the background services and workers (what Dagger would generate): fills their
 * injected fields (through their injectors where they have one) from the ContextModule.
 */
public final class ComponentFactory {

    /**
     * Source of the context for every object this component makes; whether it is the application
     * context depends on the caller.
     */
    public final ContextModule contextModule;

    private ComponentFactory(Builder builder) {
        this.contextModule = builder.contextModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(BaroWidgetService service) {
        // The widget and airport services need only the settings store.
        BaroWidgetStoreInjector.injectStore(service, new AppSettings(contextModule.context));
    }

    public void inject(NearestAirportService service) {
        NearestAirportStoreInjector.injectStore(service, new AppSettings(contextModule.context));
    }

    public void inject(AviationWeatherWorker worker) {
        AviationWeatherWorkerInjector.injectDependency(worker, new AppSettings(contextModule.context));
    }

    public void inject(LocationFetcher fetcher) {
        Context context = contextModule.context;
        // These are direct field writes, so the fields must stay accessible from this package.
        fetcher.statistics = new ChartStatistics(context);
        fetcher.settings = new AppSettings(context);
    }

    public void inject(HistoryService service) {
        Context context = contextModule.context;
        // The service and the worker receive the same trio (history repository, settings and alert
        // store), each created new per call.
        HistoryServiceInjector.injectRepository(service, new ChartStatistics(context));
        HistoryServiceInjector.injectSettings(service, new AppSettings(context));
        HistoryServiceInjector.injectAlertStore(service, new AlertStore(context));
    }

    public void inject(HistoryWorker worker) {
        Context context = contextModule.context;
        HistoryWorkerInjector.injectChartStatistics(worker, new ChartStatistics(context));
        HistoryWorkerInjector.injectSettings(worker, new AppSettings(context));
        HistoryWorkerInjector.injectAlertStore(worker, new AlertStore(context));
    }

    public static final class Builder {
        private ContextModule contextModule;

        public Builder contextModule(ContextModule contextModule) {
            this.contextModule = contextModule;
            return this;
        }

        public ComponentFactory build() {
            if (contextModule == null) {
                // Checked here so that a missing module surfaces at build time instead of as a
                // null context in the first inject.
                throw new IllegalStateException("contextModule must be set");
            }
            return new ComponentFactory(this);
        }
    }
}
