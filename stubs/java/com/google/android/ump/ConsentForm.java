// Stand-in for the User Messaging Platform's ConsentForm (com.google.android.ump): only its dismissal
// listener is used; the stand-in never has a form to show.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {

        /** Called when the form step ends; formError is null when it ended without an error. */
        void onConsentFormDismissed(FormError formError);
    }
}
