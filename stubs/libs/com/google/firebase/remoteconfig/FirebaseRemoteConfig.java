// Stand-in for Firebase Remote Config (the served 21.5.0 lacks setConfigSettings / setDefaults(int)).
package com.google.firebase.remoteconfig;

/**
 * Only ApiHelper.fetchRemoteConfigs, which nothing calls, uses it, and no value is read, so
 * settings and defaults are not kept.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaults(int resourceId) {
    }
}
