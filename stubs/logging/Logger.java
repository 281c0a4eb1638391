// Stand-in for the TWM ad SDK's logger (logging.Logger, not published): writes to the Android log.
package logging;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
