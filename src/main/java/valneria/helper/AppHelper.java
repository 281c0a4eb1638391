package valneria.helper;

import android.app.Activity;

import app.push.PushHelper;

/**
 * Work done once the home screen has started.
 */
public class AppHelper {

    /** Registers this install for push messages: the messaging token goes to the app server. */
    public static void onAppStart(Activity activity) {
        PushHelper.fetchFcmToken();
    }
}
