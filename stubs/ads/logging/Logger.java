// Stand-in for the logger of the Google Mobile Ads SDK (play-services-ads, not on Maven Central),
// under the name the bundled SDK copies give it (ads.logging.Logger): writes to the Android log.
package ads.logging;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Ads";

    private Logger() {
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message, Throwable error) {
        Log.w(TAG, message, error);
    }
}
