// Stand-in for play-services-auth's GoogleSignInClient (Google sign-in is not rebuilt here): the
// sign-in intent names the Play-services sign-in screen, which no device here has, so no account
// is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("serverClientId", options.getServerClientId());
    }

    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
