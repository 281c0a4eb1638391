package signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.lib.valneria.R;

/**
 * Google sign-in for the cloud login: asks for the e-mail and an id token for the app's server
 * client id, and reports the signed-in account (or the failure) to the listener.
 */
public class GoogleHelper {

    public static final int RC_SIGN_IN = 9003;

    public interface GoogleLoginListener {
        void onResult(boolean isLogin, GoogleSignInAccount account);
    }

    public Activity activity;
    public GoogleSignInClient client;
    public GoogleLoginListener listener;

    public GoogleHelper(Activity activity) {
        this.activity = activity;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.server_client_id))
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(activity, options);
    }

    public void setListener(GoogleLoginListener listener) {
        this.listener = listener;
    }

    public void signIn() {
        activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        GoogleSignInAccount account = resultCode == Activity.RESULT_OK
                ? GoogleSignIn.getLastSignedInAccount(activity) : null;
        if (listener != null) {
            listener.onResult(account != null, account);
        }
    }

    /** Signs out, so the next sign-in asks for the account again. */
    public void release() {
        client.signOut();
    }
}
