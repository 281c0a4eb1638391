// Stand-in for the Facebook Android SDK's LoginManager (Facebook login is not rebuilt here): there
// is no Facebook login screen, so a login ends at once as cancelled through the registered callback.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            activity.runOnUiThread(target::onCancel);
        }
    }

    public void logOut() {
    }
}
