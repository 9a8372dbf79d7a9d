/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): its servers can't be had
 * here, so nothing is sent; the screen names the app reports are only logged.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Takes the app's screen reports and logs them at debug level.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        // The context is ignored here; real Firebase builds its single instance from it.
        return INSTANCE;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "screen: " + screenName);
    }
}
