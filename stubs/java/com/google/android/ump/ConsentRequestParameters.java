// Stand-in for the User Messaging Platform's ConsentRequestParameters (com.google.android.ump): the
// parameters of a consent-information update, built by its Builder.
package com.google.android.ump;

public final class ConsentRequestParameters {

    ConsentRequestParameters() {
    }

    /**
     * Takes no settings, unlike the library's Builder, which has setTagForUnderAgeOfConsent.
     */
    public static final class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
