/*
 * Plain stand-in for the Crashlytics crash-report service, which this app has no Firebase project
 * for: it keeps the user id that reports would carry, and sends nothing.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String mUserId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
