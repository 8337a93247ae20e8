// Stand-in for Firebase Remote Config (the served 21.5.0 lacks setConfigSettings / setDefaults(int)): its settings.
package com.google.firebase.remoteconfig;

/**
 * The app builds these settings without changing any of them, so they hold nothing.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
