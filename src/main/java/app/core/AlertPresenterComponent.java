/*
 * Injects AlertActivity. inject() creates one AlertStore from the RequestBuilder2 module and gives
 * that same instance to the activity's repository field and to the presenter factory, so both work
 * on one store object. The app settings go to both the base activity and AlertActivity. build()
 * throws when either the app component or the module is missing.
 */
package app.core;

import com.garteno.barometerplus.view.impl.AlertActivity;
import com.garteno.barometerplus.view.impl.AlertActivityInjector;

/**
 * AlertActivity's component (what Dagger would generate): the rule store and presenter factory
 * from its RequestBuilder2 module, the settings from the app component, also into the base
 * activity.
 */
public final class AlertPresenterComponent {

    public final ActionRequest actionRequest;
    public final RequestBuilder2 requestBuilder2;

    private AlertPresenterComponent(Builder builder) {
        this.actionRequest = builder.actionRequest;
        this.requestBuilder2 = builder.requestBuilder2;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(AlertActivity activity) {
        AppSettings settings = actionRequest.getAppSettings();
        // There is one store per inject call; a second inject makes a new store, though all stores
        // share one lock and one preferences file.
        AlertStore store = requestBuilder2.provideAlertStore();
        ServiceInjector.setSettings(activity, settings);
        AlertActivityInjector.injectAppSettings(activity, settings);
        AlertActivityInjector.injectRepository(activity, store);
        AlertActivityInjector.injectPresenter(activity, requestBuilder2.providePresenter(store));
    }

    public static final class Builder {
        private ActionRequest actionRequest;
        private RequestBuilder2 requestBuilder2;

        public Builder actionRequest(ActionRequest actionRequest) {
            this.actionRequest = actionRequest;
            return this;
        }

        public Builder requestBuilder2(RequestBuilder2 requestBuilder2) {
            this.requestBuilder2 = requestBuilder2;
            return this;
        }

        public AlertPresenterComponent build() {
            if (actionRequest == null || requestBuilder2 == null) {
                throw new IllegalStateException("actionRequest and requestBuilder2 must be set");
            }
            return new AlertPresenterComponent(this);
        }
    }
}
