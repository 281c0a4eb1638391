// Stand-in for play-services-auth's GoogleSignInAccount (Google sign-in is not rebuilt here).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike play-services-auth, whose sign-in flow builds the account, this stub takes five values
 * straight through its constructor.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String idToken, String displayName, String email, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
