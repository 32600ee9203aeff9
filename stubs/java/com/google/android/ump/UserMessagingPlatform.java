// Stand-in for the User Messaging Platform's entry point UserMessagingPlatform
// (com.google.android.ump). Consent is not required here, so the update succeeds, ads may be
// requested, and no form is ever shown: loadAndShowConsentFormIfRequired ends without one and
// without error, and showPrivacyOptionsForm, whose form is not required either, answers with a
// FormError saying so. Every listener is called on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    /** FormError code for a step asked for in a state that does not allow it. */
    private static final int INVALID_OPERATION = 3;

    private static final ConsentInformation CONSENT_NOT_REQUIRED = new ConsentInformation() {

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // Always succeeds, ignoring activity and params; the library's update asks a consent
            // server and can call onFailure instead.
            post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public boolean canRequestAds() {
            int status = getConsentStatus();
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public int getConsentStatus() {
            return ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        // Ignores the context and gives one fixed answer; in the library the status follows the
        // server and the user's choices.
        return CONSENT_NOT_REQUIRED;
    }

    /** Consent is never REQUIRED here, so no form is loaded or shown: the step ends with no error. */
    public static void loadAndShowConsentFormIfRequired(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> listener.onConsentFormDismissed(null));
    }

    /** Privacy options are never REQUIRED here, so the form is not shown and the caller is told why. */
    public static void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> listener.onConsentFormDismissed(
                new FormError(INVALID_OPERATION, "Privacy options form is not required.")));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
