/*
 * Process-wide wrapper around the User Messaging Platform's consent state. gatherConsent refreshes
 * that state and shows the consent form only when it is required. However it ends, the same
 * dismissal listener is called; on failure it receives the update's error. canRequestAds and
 * isConsentFormRequired read the state at call time, so their answers are only current after a
 * gather has completed.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The app's view of the user's ad consent (User Messaging Platform): gathers it once per start,
 * says whether ads may be requested and whether the privacy-options form must be offered.
 */
public final class ConsentManager {

    public static ConsentManager instance;

    public final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the singleton holds no activity.
            instance = new ConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Updates the consent state and shows the consent form where one is required. */
    public void gatherConsent(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // On success the form is loaded and shown if needed; an update failure goes straight to
        // the listener with its FormError.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener),
                listener::onConsentFormDismissed);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /** Whether the privacy-options (consent settings) form must be reachable. */
    public boolean isConsentFormRequired() {
        // UNKNOWN and NOT_REQUIRED both give false.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }
}
