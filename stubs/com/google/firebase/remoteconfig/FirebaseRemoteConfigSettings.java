// Stand-in for Firebase Remote Config, which the registry does not serve: called members only.
package com.google.firebase.remoteconfig;

/** With no config server the fetch interval has nothing to limit, so it is not kept. */
public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
