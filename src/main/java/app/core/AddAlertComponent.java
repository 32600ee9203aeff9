/*
 * Injects AddAlertFragment by storing the presenter factory from AddAlertModule into it. The
 * builder requires both the app component and the module, and build() throws IllegalStateException
 * if either is unset.
 */
package app.core;

import com.garteno.barometerplus.view.impl.AddAlertFragment;
import com.garteno.barometerplus.view.impl.AddAlertFragmentInjector;

/** AddAlertFragment's component (what Dagger would generate): its presenter factory. */
public final class AddAlertComponent {

    public final ActionRequest actionRequest;
    public final AddAlertModule addAlertModule;

    private AddAlertComponent(Builder builder) {
        this.actionRequest = builder.actionRequest;
        this.addAlertModule = builder.addAlertModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(AddAlertFragment fragment) {
        // Each inject call stores a new factory; the presenter itself is made later, when the
        // factory's create() is called.
        AddAlertFragmentInjector.injectPresenter(fragment, addAlertModule.providePresenter());
    }

    public static final class Builder {
        private ActionRequest actionRequest;
        private AddAlertModule addAlertModule;

        public Builder actionRequest(ActionRequest actionRequest) {
            this.actionRequest = actionRequest;
            return this;
        }

        public Builder addAlertModule(AddAlertModule addAlertModule) {
            this.addAlertModule = addAlertModule;
            return this;
        }

        public AddAlertComponent build() {
            if (actionRequest == null || addAlertModule == null) {
                throw new IllegalStateException("actionRequest and addAlertModule must be set");
            }
            return new AddAlertComponent(this);
        }
    }
}
