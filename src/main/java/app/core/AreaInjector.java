/*
 * Injects AreaActivity. inject() reads the app settings and puts them into the base activity and
 * AreaActivity's own field. It then stores a presenter factory that the places module builds over
 * those settings. build() throws IllegalStateException unless both the app component and the
 * places module are set.
 */
package app.core;

import com.garteno.barometerplus.view.impl.AreaActivity;
import com.garteno.barometerplus.view.impl.AreaActivityInjector;

/**
 * AreaActivity's component (what Dagger would generate): fills its injected fields and the base
 * activity's settings from the app component and the places module.
 */
public final class AreaInjector {

    public final ActionRequest actionRequest;
    public final PlacesDataModule placesModule;

    private AreaInjector(Builder builder) {
        this.actionRequest = builder.actionRequest;
        this.placesModule = builder.placesModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(AreaActivity activity) {
        AppSettings settings = actionRequest.getAppSettings();
        ServiceInjector.setSettings(activity, settings);
        AreaActivityInjector.injectAppSettings(activity, settings);
        // The factory gets the same settings instance the activity holds.
        AreaActivityInjector.injectPresenter(activity, placesModule.providePresenter(settings));
    }

    public static final class Builder {
        private ActionRequest actionRequest;
        private PlacesDataModule placesModule;

        public Builder actionRequest(ActionRequest actionRequest) {
            this.actionRequest = actionRequest;
            return this;
        }

        public Builder placesModule(PlacesDataModule placesModule) {
            this.placesModule = placesModule;
            return this;
        }

        public AreaInjector build() {
            // Checking here keeps inject free of null checks on either part.
            if (actionRequest == null || placesModule == null) {
                throw new IllegalStateException("actionRequest and placesModule must be set");
            }
            return new AreaInjector(this);
        }
    }
}
