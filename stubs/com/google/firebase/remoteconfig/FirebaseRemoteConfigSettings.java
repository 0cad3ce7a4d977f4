package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings (not served by the package registries). With no
 * server behind the stand-in, the fetch interval has nothing to throttle.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        /**
         * Ignored, negatives too; Firebase rejects a negative interval.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
