package app.core;

import android.content.Context;

import com.garteno.barometerplus.AviationWeatherWorker;
import com.garteno.barometerplus.AviationWeatherWorkerInjector;
import com.garteno.barometerplus.data.service.NearestAirportService;
import com.garteno.barometerplus.data.service.NearestAirportStoreInjector;

/**
 * The component of the QNH lookup (what Dagger would generate): fills the injected fields of
 * NearestAirportService, AviationWeatherWorker (through their injectors) and LocationFetcher from
 * the context module.
 */
public final class ComponentFactory {

    public final ContextModule contextModule;

    private ComponentFactory(Builder builder) {
        this.contextModule = builder.contextModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(NearestAirportService service) {
        NearestAirportStoreInjector.injectStore(service, new AppSettings(contextModule.context));
    }

    public void inject(AviationWeatherWorker worker) {
        AviationWeatherWorkerInjector.injectDependency(worker, new AppSettings(contextModule.context));
    }

    public void inject(LocationFetcher fetcher) {
        Context context = contextModule.context;
        fetcher.settings = new ChartStatistics(context);
        fetcher.codeField = new AppSettings(context);
    }

    public static final class Builder {
        private ContextModule contextModule;

        public Builder contextModule(ContextModule contextModule) {
            this.contextModule = contextModule;
            return this;
        }

        public ComponentFactory build() {
            if (contextModule == null) {
                throw new IllegalStateException("contextModule must be set");
            }
            return new ComponentFactory(this);
        }
    }
}
