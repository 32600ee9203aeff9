// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings
// (com.google.firebase.remoteconfig): how often a fetch may reach the server, built by its Builder.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {

    final long minimumFetchIntervalInSeconds;

    FirebaseRemoteConfigSettings(Builder builder) {
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    /**
     * Unlike the library's Builder, this one has no setFetchTimeoutInSeconds.
     */
    public static final class Builder {

        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
