/*
 * The SDK's info also reports the last fetch time and status; this holds only the settings.
 */
package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's info (the SDK is not served): only the settings in force.
 */
public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
