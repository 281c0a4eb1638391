// Stand-in for play-services-auth's GoogleSignIn (Google sign-in is not rebuilt here).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Only returns a static field; the library reads the device's stored sign-in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
