/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): its servers can't be
 * had here, so the exceptions the app reports are only logged.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Takes the exceptions the app catches and reports, and logs them.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        // Needs no FirebaseApp here; the real getInstance throws without one.
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recorded exception", throwable);
    }
}
