package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (not served by the package registries): it keeps whether crash
 * collection is on; no report is sent.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Memory only; Firebase keeps this setting across restarts.
        collectionEnabled = enabled;
    }
}
