/*
 * Hand-written dependency wiring for AboutActivity. The builder takes an ActionRequest and an
 * AboutSubscriber, and inject gives the activity the app settings and then a presenter made from
 * the request's context.
 */
package app.core;

import com.garteno.barometerplus.view.impl.AboutActivity;
import com.garteno.barometerplus.view.impl.AboutActivityInjector;

/**
 * AboutActivity's component (what Dagger would generate): the presenter factory from its
 * AboutSubscriber module, the settings from the app component into the base activity.
 */
public final class PresenterComponent {

    public final ActionRequest actionRequest;
    public final AboutSubscriber aboutSubscriber;

    private PresenterComponent(Builder builder) {
        this.actionRequest = builder.actionRequest;
        this.aboutSubscriber = builder.aboutSubscriber;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(AboutActivity activity) {
        ServiceInjector.setSettings(activity, actionRequest.getAppSettings());
        // A new presenter is made on every inject call, from the ActionRequest's context.
        AboutActivityInjector.injectPresenter(activity, aboutSubscriber.providePresenter(actionRequest.getContext()));
    }

    public static final class Builder {
        private ActionRequest actionRequest;
        private AboutSubscriber aboutSubscriber;

        public Builder actionRequest(ActionRequest actionRequest) {
            this.actionRequest = actionRequest;
            return this;
        }

        public Builder aboutSubscriber(AboutSubscriber aboutSubscriber) {
            this.aboutSubscriber = aboutSubscriber;
            return this;
        }

        public PresenterComponent build() {
            // Both parts are required, so leaving either unset fails here rather than later inside
            // inject with a NullPointerException.
            if (actionRequest == null || aboutSubscriber == null) {
                throw new IllegalStateException("actionRequest and aboutSubscriber must be set");
            }
            return new PresenterComponent(this);
        }
    }
}
