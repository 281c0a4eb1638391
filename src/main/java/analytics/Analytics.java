package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics wrapper over Firebase Analytics. Labels are free text (mostly Chinese), so
 * they travel as event parameters under fixed event names.
 */
public final class Analytics {
    public static final String EVENT = "app_event";
    public static final String ERROR = "app_error";

    private Analytics() {
    }

    /** Turns collection on; called from App once the user has agreed to the privacy notice. */
    public static void init(Context context) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
    }

    public static void logEvent(Context context, String label) {
        logEvent(context, label, null);
    }

    public static void logEvent(Context context, String label, String value) {
        Bundle params = new Bundle();
        params.putString("label", label);
        if (value != null) {
            params.putString("value", value);
        }
        FirebaseAnalytics.getInstance(context).logEvent(EVENT, params);
    }

    public static void logScreen(Context context, String screen) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public static void logError(Context context, String message) {
        Bundle params = new Bundle();
        params.putString("label", message);
        FirebaseAnalytics.getInstance(context).logEvent(ERROR, params);
    }
}
