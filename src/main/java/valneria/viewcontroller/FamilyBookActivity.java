/*
 * Shows a web page named by the intent extras "KEYS_URL" and "KEYS_TITLE" in a WebView, with
 * FamilyWebViewClient deciding where each navigation goes. Non-http, LINE and app-store links open
 * in external apps. A Facebook-redirect prefix is resolved, opened externally, and closes the
 * activity. When the page records a history entry containing "valneria-family/UpdateAccount" or
 * "valneria-family/ShareMember", the WebView steps back and the activity either runs a cloud
 * backup, reloading on success, or shares an invite link. loadContent either shows a retry screen
 * while offline or configures the WebView, and on the very first visit shows a privacy dialog.
 * currentUrl is the shared state: onPageStarted writes it, and handleUrl and the progress-bar
 * check read it.
 */
package valneria.viewcontroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import app.settings.Servers;
import app.theme.ThemedActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import callback.BackupCallback;

import com.lib.valneria.R;
import com.lib.valneria.UriAction;

import valneria.helper.cloud.CWCloudManager;
import valneria.utils.LogUtils;
import valneria.utils.Logger;
import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;

import app.feature.FacebookLinks;
import app.feature.WebLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FamilyBookActivity extends ThemedActivity {
    /**
     * These fields are filled by FamilyBookActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate, and are null before that and after unbind.
     */
    @BindView(R.id.title)
    public TextView mTitle;
    @BindView(R.id.header)
    public ConstraintLayout mHeader;
    @BindView(R.id.webView)
    public WebView mWebView;
    @BindView(R.id.root)
    public LinearLayout mRoot;
    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;
    @BindView(R.id.cl_conetnt)
    public ConstraintLayout mContentView;

    private static final String LOG_TAG = "FamilyBookActivity";

    public final void setupViews() {
    }

    /**
     * Inner (non-static) class so it can read and write the activity's currentUrl, url,
     * mProgressBar and clearHistoryPending, and call its methods.
     */
    public class FamilyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.logPair(LOG_TAG, "onReceivedError");

            // Each cleanup call is wrapped on its own so that an exception from one still lets the
            // other run and the toast appear.
            try {
                view.stopLoading();
            } catch (Exception ignored) {
            }

            try {
                view.clearView();
            } catch (Exception ignored) {
            }

            // Offline gives msg_err_openlink, while a failure with a network gives
            // msg_web_recive_error.
            if(!PrefUtils.isNetworkAvailable(FamilyBookActivity.this)) {
                PrefUtils.showToast(FamilyBookActivity.this, FamilyBookActivity.this.getString(R.string.msg_err_openlink));
            } else {
                PrefUtils.showToast(FamilyBookActivity.this, getString(R.string.msg_web_recive_error));
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        // Non-web links and app-store/LINE links are handed to an external app
        public final boolean handleUrl(WebView view, String url) {
            if(url.startsWith("https://line.me") || url.contains("store/apps/details?id=") || !url.startsWith("http")){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try{
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                    PrefUtils.showToast(FamilyBookActivity.this, e.getMessage());
                    LogUtils.logPair(LOG_TAG, "Run deeplink Error : " + e.getMessage());
                }
                return true;
            } else {
                // The prefix comes from Servers.url. The resolved link is opened outside and this
                // activity finishes. Any exception is swallowed, and true is still returned so the
                // WebView never loads the redirect page.
                if(url.startsWith(Servers.url("https://www.ledger.example/go/fb"))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FacebookLinks.resolveFacebookUrl(FamilyBookActivity.this, url)));
                        startActivity(intent);
                        FamilyBookActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // A request for the page that is already current (case-insensitive) is loaded
                // again through WebLoader.loadUrlWithAuth instead of the WebView's own load, which
                // true cancels.
                if(url.equalsIgnoreCase(currentUrl)) {
                    WebLoader.loadUrlWithAuth(view, url);
                    return true;
                }

                // Any other http(s) URL falls to WebViewClient's default, which returns false and
                // lets the WebView load it.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            LogUtils.logPair(LOG_TAG, "Url: " + url);

            Uri uri = request.getUrl();
            UriAction operation = new UriAction(uri);

            boolean conti = operation.open(FamilyBookActivity.this);
            if (conti) {
                UriAction.UriActionType type = operation.getFirstActionType();

                if (type == null) {
                    return false;
                }

                switch (type) {
                    case NewBrowser:
                        return true;
                    case CheckVipStatus:
                        return false;
                }
            }

            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logPair(LOG_TAG, "Url: " + url);
            return handleUrl(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

            LogUtils.logPair(LOG_TAG, "onLoadResource : " + url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            LogUtils.logPair(LOG_TAG, "doUpdateVisitedHistory : " + url);
            if (url.indexOf("valneria-family/UpdateAccount") >= 0) {
                view.goBack();
                onAccountUpdated();
            } else if(url.indexOf("valneria-family/ShareMember") >= 0) {
                view.goBack();
                onShareMemberRequested(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.logPair(LOG_TAG, "Page Started");

            // Stored before any later navigation reaches handleUrl, which compares against it to
            // spot reloads of the current page.
            currentUrl= url;
            // The spinner is shown only when the page starting is the initial URL from the intent
            // (case-insensitive), so later in-site navigations load without it.
            if(getUrl(FamilyBookActivity.this).equalsIgnoreCase(getCurrentUrl(FamilyBookActivity.this)) && mProgressBar.getVisibility() == View.INVISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.logPair(LOG_TAG, "Page Finish");

            Uri uri = Uri.parse(url);

            UriAction operation = new UriAction(uri);

            // Runs on every finished page, not only on intercepted ones.
            operation.verifyVipStatus(FamilyBookActivity.this);

            // One-shot flag: history is cleared after the next page finishes, then reset so later
            // pages keep their back-stack entries.
            if(clearHistoryPending) {
                mWebView.clearHistory();
                clearHistoryPending = false;
            }

            if(mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * currentUrl is the last page started, url is the initial address from the intent, and title
     * is the header text.
     */
    public String currentUrl = null;
    public String url = null;
    public String title = null;

    public boolean clearHistoryPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any content view is set, because the platform throws if a window feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DataBindingUtil.setContentView(this, R.layout.activity_family_book);

        // Binding has to follow setContentView so the ids resolve, and mTitle is used on the next
        // lines.
        ButterKnife.bind(this);

        url = getIntent().getStringExtra("KEYS_URL");
        title = getIntent().getStringExtra("KEYS_TITLE");
        mTitle.setText(title);

        LogUtils.logPair(LOG_TAG, "Url: " + url);
        // A missing or blank URL closes the screen before any WebView setup, and the return keeps
        // loadContent from running with it.
        if(PrefUtils.isBlank(url)) {
            finish();
            return;
        }

        setupViews();
        loadContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. A repeat count of 0 ignores auto-repeat from a
        // held key, and only when no history is left does the default behaviour close the
        // activity.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && mWebView.canGoBack()) {
            mWebView.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new intent, but the page is not reloaded from it here.
        setIntent(intent);
    }

    @OnClick({R.id.btn_back, R.id.btn_close, R.id.btn_info})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_close:
                finish();
                break;

            case R.id.btn_info:
                showPrivacyDialog();
                break;
        }
    }

    /**
     * Triggered after the page signals an account update. A successful backup reloads the WebView
     * so the page shows synced data, and a failure leaves the page as it is.
     */
    public final void openCloudSync() {
        CWCloudManager cloudManager = new CWCloudManager(this);
        cloudManager.setListener(new BackupCallback() {
            @Override
            public void onSuccess(String s) {
                mWebView.reload();
            }

            @Override
            public void onFailure(String s) {
            }
        });

        cloudManager.runBackup(false);
    }

    /**
     * Reads "name" and "code" from the marker URL. For ".../ShareMember?name=Amy Lee&code=X1", the
     * text ends "code=X1&name=Amy+Lee", because URLEncoder uses form encoding. A missing name
     * makes URLEncoder.encode throw NullPointerException, which is caught, and nothing is shared.
     */
    public final void shareInvite(String url) {
        Uri uri = Uri.parse(url);
        String nickname = uri.getQueryParameter("name");
        String inviteCode = uri.getQueryParameter("code");
        try {
            String shareBodyText = String.format("Hi 邀請你一起使用CWMoney共享帳本功能，立即點開連結接受邀請：%s/valneria-family/invite-member?code=%s&name=%s", "https://www.ledger.example", inviteCode, URLEncoder.encode(nickname, "UTF-8"));
            Logger.log("Share URL : " + shareBodyText);
            // Plain-text ACTION_SEND, so the system lets the user pick the receiving app.
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
            sharingIntent.setType("text/plain");
            startActivity(sharingIntent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void onAccountUpdated() {
        openCloudSync();
    }

    private void onShareMemberRequested(String url) {
        shareInvite(url);
    }

    private void retryLoad() {
        loadContent();
    }
    /**
     * While offline or restricted, WebLoader.showThenRun is given retryLoad, which calls back into
     * loadContent, so the check repeats on each retry until it passes.
     */
    public final void loadContent() {
        if(!NetworkUtils.isNetworkAvailable() || NetworkUtils.isRestricted()) {
            new WebLoader().showThenRun(this, mContentView, () -> retryLoad());
        } else {
            setupWebView();

            showFirstTimeTeach();
        }
    }

    public final void setupWebView() {
        mWebView.setWebViewClient(new FamilyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = mWebView.getSettings();
        // The family pages need JavaScript and DOM storage to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Appends an app tag to the stock agent, for example "<default UA> android_valneria/3.2.1"
        // for version name 3.2.1.
        String commonUA = webSettings.getUserAgentString();
        String appID = "android_valneria";
        webSettings.setUserAgentString(commonUA + " " + appID + "/" + PrefUtils.getVersionName(FamilyBookActivity.this));

        // setAcceptThirdPartyCookies exists only from API 21, so the guard avoids calling a
        // missing method on older devices.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        // The client and settings are installed first so the very first load already goes through
        // FamilyWebViewClient.
        WebLoader.loadUrlWithAuth(mWebView, url);
    }

    public final void showFirstTimeTeach() {
        // The flag is saved before the delayed show, so the dialog is offered once ever, even if
        // the activity closes within the one-second delay.
        boolean teached = PrefUtils.getBoolean(this, "FamilyBookFirstTeach", false);

        if(!teached) {
            PrefUtils.putBoolean(this, "FamilyBookFirstTeach", true);

            new Handler().postDelayed(() -> showPrivacyDialogDelayed(), 1000L);
        }
    }

    private void showPrivacyDialogDelayed() {
        showPrivacyDialog();
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the agree button is the only
     * way to close it. When offline it is never shown, and any exception leaves it unshown.
     */
    public final void showPrivacyDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View inflate = getLayoutInflater().inflate(R.layout.dialog_privacy, null);
            builder.setView(inflate);
            final AlertDialog dialog = builder.create();
            // Colour 0 is fully transparent ARGB, so only the inflated layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            LinearLayout ll_Button = (LinearLayout) inflate.findViewById(R.id.ll_btn);
            WebView wbv_Document = (WebView) inflate.findViewById(R.id.wbv);

            TextView txt_btn_i_agree = (TextView) inflate.findViewById(R.id.txt_btn);
            txt_btn_i_agree.setText("立即體驗");

            ll_Button.setBackgroundResource(R.drawable.dlg_family_agree_btn);
            ll_Button.setOnClickListener(v -> onPrivacyAgreeClicked(dialog, v));

            if (PrefUtils.isNetworkAvailable(this)) {
                wbv_Document.getSettings().setBuiltInZoomControls(true);

                String url = Servers.url("https://www.ledger.example/post/family");
                wbv_Document.loadUrl(url);

                dialog.show();
            } else {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * A second tap that PrefUtils.isFastDoubleClick flags as too fast does nothing; otherwise the
     * passed dialog is dismissed.
     */
    public static void onPrivacyAgreeClicked(AlertDialog lock, View v) {
        if (PrefUtils.isFastDoubleClick())
            return;
        lock.dismiss();
    }

    /**
     * Static accessors used by FamilyWebViewClient's page-start check.
     */
    public static String getCurrentUrl(FamilyBookActivity activity) {
        return activity.currentUrl;
    }

    public static String setCurrentUrl(FamilyBookActivity activity, String url) {
        return activity.currentUrl = url;
    }

    public static String getUrl(FamilyBookActivity activity) {
        return activity.url;
    }
}
