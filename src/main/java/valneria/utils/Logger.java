/*
 * Wraps android.util.Log with a default tag, sending debug lines to Log.d and errors to Log.e.
 */
package valneria.utils;

import android.util.Log;

/**
 * Debug and error logging to the Android log.
 */
public class Logger {
    public static final String TAG = "ValneRia";

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null", so Log is never handed null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
