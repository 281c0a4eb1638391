package valneria.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the task at once on the main thread, or posts it there from any other thread. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
