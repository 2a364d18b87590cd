// Stand-in for Firebase Crashlytics, which the registry does not serve: called members only.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Writes log lines and non-fatal exceptions to the device log instead of a crash server. */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
