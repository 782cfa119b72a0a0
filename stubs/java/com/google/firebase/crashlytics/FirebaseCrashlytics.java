// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics).
// No crash reporting service is used here: every call is accepted and nothing is sent.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
    }

    public void setUserId(String identifier) {
    }

    public void recordException(Throwable throwable) {
    }
}
