/*
 * Signs a user in to the cloud account service, or registers them, using either email and password
 * or Facebook or Google sign-in. The int mode switches between login and register, and updateUi
 * relabels the views to match. Social callbacks fill a LoginInfo, which checkLoginInfo validates
 * before calling CloudRepository.authenticate; email login and registration call loginWithEmail
 * and registerMember instead. After a successful login, credentials are saved, a sync starts,
 * invoice binding is requested, and the screen waits for subscribeContent before it finishes with
 * RESULT_OK. The terms checkbox must be ticked before any of these requests is sent.
 */
package valneria.viewcontroller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.cloud.CWCloudManager;
import valneria.helper.oauth.FacebookHelper;
import valneria.utils.Logger;
import valneria.utils.PrefUtils;
import valneria.utils.ProgressDialogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.CloudRepository;

import signin.GoogleHelper;

import sync.SyncManager;

import app.theme.BaseLockActivity;
import app.theme.ThemeManager;
import app.settings.Servers;

public class LoginActivity extends BaseLockActivity {
    /**
     * ButterKnife fills these fields in onCreate. They are null until ButterKnife.bind runs.
     */
    @BindView(R.id.root)           public LinearLayout mRoot;
    @BindView(R.id.image_logo)     public ImageView mImageLogo;
    @BindView(R.id.text_title_page) public TextView mTextTitlePage;
    @BindView(R.id.edit_account)   public EditText mEditAccount;
    @BindView(R.id.edit_password)  public EditText mEditPassword;
    @BindView(R.id.text_forgive)   public TextView mTextForgive;
    @BindView(R.id.group_rg_password)  public RelativeLayout mGroupPasswordAgain;
    @BindView(R.id.edit_password_again)  public EditText mEditPasswordAgain;
    @BindView(R.id.check_terms)    public CheckBox mCheckTerms;
    @BindView(R.id.btn_normal)     public Button mBtnNormal;
    @BindView(R.id.btn_googleplus) public Button mBtnGoogleplus;
    @BindView(R.id.btn_facebook)   public Button mBtnFacebook;
    @BindView(R.id.text_terms2)    public TextView mTextTerms2;
    @BindView(R.id.text_bottom_func) public TextView mTextBottomFunc;

    /**
     * Read by onViewClicked to choose between doNormalLogin and doRegister, and by updateUi to set
     * the labels. Change it through toggleMode so the views stay in step with it.
     */
    public int mode = 0; // 0 for login ,1 for register
    /**
     * Both helpers are created in initSocialLogins. googleHelper stays null when Google Play is
     * unavailable, which is why onActivityResult and onDestroy check for null.
     */
    public FacebookHelper facebookHelper = null;
    public GoogleHelper googleHelper = null;

    /**
     * A carrier that does not depend on the provider. The Facebook or Google callback fills it,
     * checkLoginInfo validates it, and onSocialLoginSuccess uses loginType to release the right
     * provider.
     */
    public class LoginInfo {
        public String userName;        // usrname
        public String email;           // email
        public String token;           // tokenId
        public String appId;           // client id of the login provider
        public String loginType;       // Google OR Facebook
        public String avatarUrl;       // profile Url
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // bind has to run before updateUi, because updateUi uses the bound views.
        ButterKnife.bind(this);
        main.setLocale(this, main.languageCode);

        Analytics.logScreen(this, "登入頁面");
        updateUi();
        initSocialLogins();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    public final void initSocialLogins() {
        facebookHelper = new FacebookHelper(this, new FacebookHelper.FacebookLoginListener() {
            @Override
            public void onProfile(Bundle bundle) {
                // A LoginInfo is built only when a profile bundle arrives with a non-empty email;
                // otherwise the callback does nothing. The user name is the last name joined
                // directly to the first name, with no separator.
                if (bundle != null) {
                    if (PrefUtils.isEmpty(bundle.getString("email")) == false) {
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.userName = bundle.getString("last_name") + bundle.getString("first_name");
                        loginInfo.email = bundle.getString("email");
                        String id = bundle.getString("idFacebook");
                        loginInfo.token = bundle.getString("token");
                        loginInfo.appId = LoginActivity.this.getString(R.string.facebook_app_id);
                        loginInfo.loginType = "Facebook";
                        loginInfo.avatarUrl = bundle.getString("profile_pic");

                        checkLoginInfo(loginInfo);
                    }
                }
            }

            @Override
            public void onStateChanged(FacebookHelper.FBState state) {
                // Keeps the Facebook button label in line with the helper's session state, which
                // onFacebookClicked uses to decide between login and logout.
                if (state == FacebookHelper.FBState.Login) {
                    mBtnFacebook.setText(R.string.str_fb_btn_logout);
                }
                else {
                    mBtnFacebook.setText(R.string.str_fb_btn_login);
                }
            }
        });

        // updateUi checks the same condition to hide the Google button, so googleHelper is only
        // used when it exists.
        if (PrefUtils.isGooglePlayAvailable(this)) {
            // Setup GooglePlus helper
            googleHelper = new GoogleHelper(this);
            googleHelper.setListener(new GoogleHelper.GoogleLoginListener() {
                @Override
                public void onResult(boolean isLogin, GoogleSignInAccount account) {
                    if (isLogin) {
                        String providerId = account.getId();
                        String idToken = account.getIdToken();
                        String name = account.getDisplayName();
                        String email = account.getEmail();
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.userName = name;
                        loginInfo.email = email;
                        loginInfo.token = idToken;
                        loginInfo.appId = LoginActivity.this.getString(R.string.server_client_id);
                        loginInfo.loginType = "GooglePlus";
                        // The photo URL may be null; in that case an empty string is stored so
                        // that avatarUrl is never null when it is written to preferences.
                        if (account.getPhotoUrl() != null) {
                            loginInfo.avatarUrl = account.getPhotoUrl().toString();
                        }
                        else {
                            loginInfo.avatarUrl = "";
                        }
                        checkLoginInfo(loginInfo);
                        mBtnGoogleplus.setText(R.string.str_google_btn_logout);
                    }
                    else {
                        mBtnGoogleplus.setText(R.string.str_google_btn_login);
                    }
                }
            });
        }
    }

    public final void checkLoginInfo(LoginInfo loginInfo) {
        // Checks run in order: email present, email format, then token present. The first failure
        // shows a toast, logs an event chosen by loginType, and stops. The terms check comes only
        // after all three pass.
        if (PrefUtils.isEmpty(loginInfo.email)) {
            main.showCustomToast(this, getString(R.string.cwc_email_check));
            if (loginInfo.loginType == "GooglePlus") {
                Analytics.logEvent(this, "登入-Google無法取得Email");
            }
            else {
                Analytics.logEvent(this, "登入-Facebook無法取得Email");
            }
            return;
        }
        else if (PrefUtils.isValidEmail(loginInfo.email) == false) {
            main.showCustomToast(this, getString(R.string.cwc_email_format_invalid));
            if (loginInfo.loginType == "GooglePlus") {
                Analytics.logEvent(this, "登入-Google取得的Email不合法");
            }
            else {
                Analytics.logEvent(this, "登入-Facebook取得的Email不合法");
            }
            return;
        }
        else if (PrefUtils.isEmpty(loginInfo.token)) {
            main.showCustomToast(this, getString(R.string.cwc_err_token));
            if (loginInfo.loginType == "GooglePlus") {
                Analytics.logEvent(this, "登入-Google無法取得Token");
            }
            else {
                Analytics.logEvent(this, "登入-Facebook無法取得Token");
            }
            return;
        }

        if (checkTermsAccepted() == false) {
            return;
        }

        // A social login writes an empty password, so any password saved by an earlier email login
        // is overwritten.
        PrefUtils.putString(this, "keyCWC_email", loginInfo.email);
        PrefUtils.putString(this, "keyCWC_pass", "");
        PrefUtils.putString(this, "key_user_login_type", loginInfo.loginType);
        PrefUtils.putString(this, "key_user_name", loginInfo.userName);
        PrefUtils.putString(this, "key_user_avatar", loginInfo.avatarUrl);


        // The progress dialog shown here is dismissed by onSocialLoginError on failure, or by
        // finishLoginSuccess once the login completes.
        ProgressDialogUtils.showProgressAsync(this);

        // appId tells the server which client issued the token: the Facebook app id for Facebook,
        // or the server client id for Google.
        CloudRepository.getInstance()
                .authenticate(loginInfo.token, loginInfo.appId,
                        value -> onSocialLoginSuccess(loginInfo, value),
                        error -> onSocialLoginError(error));
    }

    @OnClick({R.id.btn_back,
            R.id.text_bottom_func,
            R.id.text_forgive,
            R.id.btn_normal,
            R.id.btn_googleplus,
            R.id.btn_facebook,
            R.id.text_terms2 })
    public void onViewClicked(View view) {
        // Every handled click vibrates, the back button included.
        main.vibrateAsync(this);
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.text_bottom_func:
                toggleMode();
                break;
            case R.id.text_forgive:
                openResetPassword();
                break;
            case R.id.btn_normal:
                // isFastDoubleClick guards the buttons that start network requests, so repeated
                // taps do not send duplicate requests.
                if (PrefUtils.isFastDoubleClick()) {
                    return;
                }
                if (mode == 0) {
                    doNormalLogin();
                }
                else {
                    doRegister();
                }
                break;
            case R.id.btn_googleplus:
                if (PrefUtils.isFastDoubleClick()) {
                    return;
                }
                onGoogleLoginClicked();
                break;
            case R.id.btn_facebook:
                if (PrefUtils.isFastDoubleClick()) {
                    return;
                }
                onFacebookClicked();
                break;
            case R.id.text_terms2:
                Analytics.logScreen(this, "登入條款頁面");
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Servers.url("https://www.company.example/policy"))));
                break;
        }
    }


    public final void doNormalLogin() {
        // Checks run in order: email present, email format, password present, then terms. The
        // password strength rule is applied only in doRegister.
        String strEmail = mEditAccount.getText().toString();
        String strPassword = mEditPassword.getText().toString();

        if (PrefUtils.isEmpty(strEmail)) {
            main.showCustomToast(this, getString(R.string.cwc_email_check));
            return;
        }

        if (PrefUtils.isValidEmail(strEmail) == false) {
            main.showCustomToast(this, getString(R.string.cwc_email_format_invalid));
            return;
        }

        if (PrefUtils.isEmpty(strPassword)) {
            main.showCustomToast(this, getString(R.string.cwc_pass_check));
            return;
        }

        if (checkTermsAccepted() == false) {
            return;
        }

        // The credentials are stored before the request is sent, and no error handler here clears
        // them.
        PrefUtils.putString(this, "keyCWC_email", strEmail);
        PrefUtils.putString(this, "keyCWC_pass", strPassword);

        ProgressDialogUtils.showProgressAsync(this);
        CloudRepository.getInstance()
                .loginWithEmail(strEmail, strPassword,
                        value -> onNormalLoginSuccess(value),
                        error -> onNormalLoginError(error));
    }

    public final void doRegister() {
        Analytics.logEvent(this, "登入-進行一般註冊");
        // Registration adds two checks that login does not have: the two password fields must
        // match, and the password must pass isPasswordValid. Terms are checked last.
        String strEmail = mEditAccount.getText().toString();
        String strPassword = mEditPassword.getText().toString();
        String strPasswordAgain = mEditPasswordAgain.getText().toString();

        if (PrefUtils.isEmpty(strEmail)) {
            main.showCustomToast(this, getString(R.string.cwc_email_check));
            return;
        }

        if (PrefUtils.isValidEmail(strEmail) == false) {
            main.showCustomToast(this, getString(R.string.cwc_email_format_invalid));
            return;
        }

        if (PrefUtils.isEmpty(strPassword)) {
            main.showCustomToast(this, getString(R.string.cwc_pass_check));
            return;
        }

        if (strPassword.equals(strPasswordAgain) == false) {
            main.showCustomToast(this, getString(R.string.cwc_pass_double_check));
            return;
        }

        if (isPasswordValid(strPassword) == false) {
            main.showCustomToast(this, getString(R.string.cwc_pass_invalid));
            return;
        }

        if (checkTermsAccepted() == false) {
            return;
        }

        PrefUtils.putString(this, "keyCWC_email", strEmail);
        PrefUtils.putString(this, "keyCWC_pass", strPassword);
        CloudRepository.getInstance().registerMember(strEmail, strPassword,
                value -> onNormalSignupSuccess(value),
                error -> onNormalSignupError(error));
    }

    /**
     * Flips mode between 0 and 1, then relabels the screen.
     */
    public final void toggleMode() {
        if (mode == 0) {
            mode = 1;   // Go to register mode.
        }
        else {
            mode = 0; // Go to login mode
        }

        updateUi();
    }

    public final void onGoogleLoginClicked() {
        if (checkTermsAccepted() == false) {
            return;
        }

        // The Google button is hidden when googleHelper was not created, so this call is reached
        // only when the helper exists.
        googleHelper.signIn();
    }

    public final void onFacebookClicked() {
        if (checkTermsAccepted() == false) {
            return;
        }

        // The Facebook button works as a toggle: if a session is active, pressing it logs out
        // instead of starting a new login.
        if (facebookHelper.getState() == FacebookHelper.FBState.Login) {
            facebookHelper.logout();
        }
        else {
            facebookHelper.login(this);
        }
    }

    /**
     * Every login and registration path calls this before its request; when it returns false, a
     * toast explains why.
     */
    public final boolean checkTermsAccepted() {
        if (mCheckTerms.isChecked() == false) {
            main.showCustomToast(this, getString(R.string.login_terms_check));
            return false;
        }
        return true;
    }

    public final void openResetPassword() {
        Analytics.logEvent(this, "登入-忘記密碼");
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Servers.url("https://account.example/reset_form"))));
    }

    /**
     * After a successful signup, the screen switches back to login mode and calls doNormalLogin,
     * which reads the email and password fields that are still filled in. Registration therefore
     * leads straight into a login.
     */
    private void onNormalSignupSuccess(JsonObject value) throws Exception {
        Analytics.logEvent(this, "登入-一般註冊成功");
        PrefUtils.showToast(this, getString(R.string.cwc_signup_ok));

        toggleMode();
        doNormalLogin();
    }

    /**
     * For signup errors the server message is read from a top-level "message" field. An error that
     * is not a JsonObject shows no toast.
     */
    private void onNormalSignupError(Object error) throws Exception {
        Analytics.logEvent(this, "登入-一般註冊失敗");
        if (error instanceof JsonObject) {
            PrefUtils.showToast(this, ((JsonObject) error)
                    .getAsJsonObject()
                    .get("message").getAsString());
        }
    }

    private void onNormalLoginSuccess(JsonObject result) throws Exception {
        // The result must contain "id" and "userId"; these are saved as the session credentials
        // before anything else happens.
        CWCloudManager.saveCredentials(this, result.get("id").getAsString(), result.get("userId").getAsString());
        Analytics.logEvent(this, "登入-一般登入成功");
        main.showCustomToast(this, getString(R.string.cwc_login_ok));

        SyncManager.sync();

        // The outcome of invoice binding is only logged and does not affect the login.
        CloudRepository.getInstance().acquireInvoice(value -> showAccountResult(value));
        // The screen closes only after subscribeContent reports back, in finishLoginSuccess, which
        // also dismisses the progress dialog.
        subscribeLoginFinished();
    }

    public static void showAccountResult(Boolean ok) throws Exception {
        if (ok) {
            Logger.log("成功歸戶");
        }
        else {
            Logger.log("歸戶失敗");
        }
    }

    private void onNormalLoginError(Object error) throws Exception {
        if (error instanceof JsonObject) {
            // For login errors the message is nested as error.message. Other error types get the
            // generic failure toast, and the dialog is dismissed in both cases.
            String message = ((JsonObject) error).get("error").getAsJsonObject().get("message").getAsString();
            PrefUtils.showToast(this, message);
        }
        else {
            PrefUtils.showToast(this, getString(R.string.cwc_login_fail));
        }

        ProgressDialogUtils.postDismissProgress();
    }

    private void onSocialLoginSuccess(LoginInfo loginInfo, JsonObject value) throws Exception {
        CWCloudManager.saveCredentials(this, value.get("id").getAsString(), value.get("userId").getAsString());

        // Once the server has accepted the token, the provider session is released or logged out,
        // because it is no longer needed.
        if (loginInfo.loginType == "GooglePlus") {
            Analytics.logEvent(this, "登入-Google登入成功");
            googleHelper.release();
        }
        else if (loginInfo.loginType == "Facebook") {
            Analytics.logEvent(this, "登入-Facebook登入成功");
            facebookHelper.logout();
        }

        SyncManager.sync();

        CloudRepository.getInstance().acquireInvoice(result -> showAccountBindResult(result));
        subscribeLoginFinished();
    }

    public static void showAccountBindResult(Boolean ok) throws Exception {
        if (ok) {
            Logger.log("成功歸戶");
        }
        else {
            Logger.log("歸戶失敗");
        }
    }

    private void onSocialLoginError(Object error) throws Exception {
        // Parsing failures are caught here, so postDismissProgress is still reached and the dialog
        // does not stay on screen.
        try {
            if (error instanceof JsonObject) {
                String message = ((JsonObject) error).get("error").getAsJsonObject().get("message").getAsString();
                PrefUtils.showToast(this, message);
            } else {
                PrefUtils.showToast(this, getString(R.string.cwc_login_fail));
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        ProgressDialogUtils.postDismissProgress();
    }

    public final void subscribeLoginFinished() {
        CloudRepository.getInstance().subscribeContent(result -> finishLoginSuccess(result));
    }

    /**
     * The Boolean result is not read; any callback from subscribeContent ends the screen with
     * RESULT_OK.
     */
    private void finishLoginSuccess(Boolean result) throws Exception {
        ProgressDialogUtils.postDismissProgress();
        setResult(Activity.RESULT_OK);
        finish();
    }

    public final void updateUi() {
        if (mode == 0) {
            mTextTitlePage.setText(R.string.str_fast_login);
            mTextForgive.setVisibility(View.VISIBLE);
            mGroupPasswordAgain.setVisibility(View.GONE);
            mBtnNormal.setText(R.string.str_login);
            mBtnGoogleplus.setText(R.string.str_google_login);
            mBtnFacebook.setText(R.string.str_fb_login);
            mTextBottomFunc.setText(R.string.str_change_reg);
        }
        else {
            mTextTitlePage.setText(R.string.str_fast_reg);
            mTextForgive.setVisibility(View.GONE);
            // The confirm-password field is emptied each time register mode opens, so doRegister
            // compares against a fresh entry.
            mEditPasswordAgain.setText("");
            mGroupPasswordAgain.setVisibility(View.VISIBLE);
            mBtnNormal.setText(R.string.str_register);
            mBtnGoogleplus.setText(R.string.str_google_reg);
            mBtnFacebook.setText(R.string.str_fb_reg);
            mTextBottomFunc.setText(R.string.str_change_login);
        }

        // OR-ing in the underline flag is idempotent, so calling updateUi repeatedly has the same
        // effect as calling it once.
        mTextTerms2.setPaintFlags(mTextTerms2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextBottomFunc.setPaintFlags(mTextBottomFunc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Light themes get a black checkbox tint. Other themes get a white tint, plus the theme's
        // accent color on the links and a tinted logo.
        if (ThemeManager.getCurrentTheme().isLightTheme) {
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(mCheckTerms, ColorStateList.valueOf(Color.BLACK));
        }
        else {
            ThemeManager.applyMoneyInColor(mTextTerms2);
            ThemeManager.applyMoneyInColor(mTextBottomFunc);
            ThemeManager.tintImage(mImageLogo);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(mCheckTerms, ColorStateList.valueOf(Color.WHITE));
        }

        mBtnGoogleplus.setVisibility(PrefUtils.isGooglePlayAvailable(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * Requires at least one digit, one lowercase and one uppercase letter, no whitespace, and at
     * least six characters. For example, "Abc123" matches, "abc123" fails for lacking an uppercase
     * letter, and "Ab 123" fails because of the space.
     */
    public boolean isPasswordValid(String password) {
        // Regex to check valid password.
        String regex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{6,}$";

        Pattern p = Pattern.compile(regex);

        Matcher m = p.matcher(password);

        // Return if the password
        // matched the ReGex
        return m.matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to each helper that exists; this is how both sign-in flows
        // receive their responses.
        if (facebookHelper != null) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (googleHelper != null) {
            googleHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends any Facebook session and releases the Google helper, so neither keeps running after
        // the screen closes.
        if (facebookHelper != null) {
            facebookHelper.logout();
        }

        if (googleHelper != null) {
            googleHelper.release();
        }
    }
}
