// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase, not rebuilt here): writes the
// reports to the Android log instead of sending them.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "user=" + identifier);
    }
}
