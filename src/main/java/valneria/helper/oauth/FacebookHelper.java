/*
 * Drives a Facebook login through the SDK's LoginManager and turns the signed-in account into a
 * Bundle. The constructor registers a callback on a new CallbackManager; login starts the flow
 * from an Activity, and the host must forward its onActivityResult here so the manager can deliver
 * the outcome. On success state becomes Login, the listener is told, and fetchProfile shows a
 * progress dialog, stores the access token and issues an asynchronous Graph "me" request whose
 * JSON parseProfile flattens into a Bundle that gets the token added before reaching onProfile.
 * Cancel and error set state to Logout.
 */
package valneria.helper.oauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import app.settings.Servers;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    public enum FBState {
        Login, Logout
    }
    /**
     * Static setter used from the anonymous callback; it returns the new state so the caller can
     * pass it straight on.
     */
    public static FBState setState(FacebookHelper facebookHelper, FBState state) {
        facebookHelper.state = state;
        return state;
    }

    /**
     * Shown by fetchProfile and dismissed in parseProfile, so the dialog closes once the Graph
     * callback has run, whatever parsing returns.
     */
    public ProgressDialog progressDialog;

    public interface FacebookLoginListener {
        void onStateChanged(FBState state);
        void onProfile(Bundle bundle);
    }

    public static Context getContext(FacebookHelper facebookHelper) {
        return facebookHelper.context;
    }

    public static void requestProfile(FacebookHelper facebookHelper, Context context, LoginResult loginResult, FacebookLoginListener listener) {
        facebookHelper.fetchProfile(context, loginResult, listener);
    }

    public static Bundle buildProfileBundle(FacebookHelper facebookHelper, JSONObject jsonObject) {
        return facebookHelper.parseProfile(jsonObject);
    }

    public CallbackManager callbackManager;
    public Context context = null;

    public static String getToken(FacebookHelper facebookHelper) {
        return facebookHelper.token;
    }
    /**
     * Set in fetchProfile and copied into the profile bundle under "token".
     */
    public String token = null;

    public FBState state = FBState.Logout;

    public FacebookHelper(Context ctx, final FacebookLoginListener listener) {
        context = ctx;
        callbackManager = CallbackManager.Factory.create();

        // Results only arrive here after onActivityResult feeds them to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // With a null listener the state is not updated either, so it stays Logout after a
                // successful login.
                if (listener != null) {
                    setState(FacebookHelper.this, FBState.Login);
                    listener.onStateChanged(state);
                    requestProfile(FacebookHelper.this, getContext(FacebookHelper.this), loginResult, listener);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    setState(FacebookHelper.this, FBState.Logout);
                    listener.onStateChanged(state);
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (listener != null) {
                    setState(FacebookHelper.this, FBState.Logout);
                    listener.onStateChanged(state);
                }
            }
        });
    }

    /**
     * The dialog is built on the context passed in, which getContext supplies from the
     * constructor.
     */
    public final void fetchProfile(Context context, LoginResult loginResult, final FacebookLoginListener listener) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Process datas...");
        progressDialog.show();

        // The token is captured before the request so it is in place when the callback builds the
        // bundle.
        token = loginResult.getAccessToken().getToken();
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                response.toString();

                // The bundle is null when parsing failed, including for a null object; onProfile
                // then receives null with no token.
                Bundle bundle = buildProfileBundle(FacebookHelper.this, object);
                if (bundle != null)
                    bundle.putString("token", getToken(FacebookHelper.this));
                listener.onProfile(bundle);
            }
        });
        Bundle parameters = new Bundle();
        // These fields are the keys parseProfile looks for; the SDK only returns the ones the
        // granted permissions allow.
        parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Only the state and the SDK session change; the listener is not notified.
     */
    public void logout() {
        state = FBState.Logout;
        LoginManager.getInstance().logOut();
    }

    public FBState getState() {
        return state;
    }

    /**
     * Must be called from the host Activity's onActivityResult, or the login callback never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests only public_profile and email, so the other requested fields may be absent from the
     * response.
     */
    public void login(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * "id" is required: without it getString throws JSONException and null is returned. Other
     * fields are copied only when present, and location is a nested object whose "name" is taken.
     * Example: {"id":"42","location":{"name":"X"}} gives idFacebook=42, a profile_pic URL and
     * location=X.
     */
    public final Bundle parseProfile(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();

            String id = jsonObject.getString("id");
            try {
                // The picture URL goes through Servers.url before parsing; a MalformedURLException
                // makes the whole method return null.
                URL profile_pic = new URL(Servers.url("https://graph.facebook.com/" + id + "/picture?width=200&height=200"));
                new StringBuilder().append(profile_pic).append("");
                bundle.putString("profile_pic", profile_pic.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();

                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                return null;
            }

            bundle.putString("idFacebook", id);
            if (jsonObject.has("first_name"))
                bundle.putString("first_name", jsonObject.getString("first_name"));
            if (jsonObject.has("last_name"))
                bundle.putString("last_name", jsonObject.getString("last_name"));
            if (jsonObject.has("email"))
                bundle.putString("email", jsonObject.getString("email"));
            if (jsonObject.has("gender"))
                bundle.putString("gender", jsonObject.getString("gender"));
            if (jsonObject.has("birthday"))
                bundle.putString("birthday", jsonObject.getString("birthday"));
            if (jsonObject.has("location"))
                bundle.putString("location", jsonObject.getJSONObject("location").getString("name"));

            return bundle;
        } catch (JSONException | NullPointerException e) {
            return null;
        } finally {
            // Runs on every return path, so the dialog is dismissed after success too.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

}
