/*
 * Shows one web page inside an activity and keeps the user inside or outside the app according to
 * the links the page opens. onCreate reads the URL, mode and title from the intent, rewrites the
 * URL if needed, then calls updateTitle and loadPage. loadPage either sets up the WebView or shows
 * a retry screen that calls loadPage again. The inner WebClient decides for each link whether to
 * load it in the view, start another activity or hand it to the system. clearHistoryPending is
 * shared between the deeplink, activity-result and page-finished paths, so that the next finished
 * page empties the back history.
 */
package valneria.viewcontroller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import analytics.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;
import com.lib.valneria.UriAction;

import valneria.helper.MemberHelper;
import valneria.utils.LogUtils;
import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;

import app.feature.ExpenseImporter;
import app.feature.FacebookLinks;
import app.feature.LocationUrls;
import app.feature.WebLoader;

import app.settings.Servers;
import app.theme.ThemedActivity;

public class WebViewController extends ThemedActivity {

    /**
     * Selects the analytics screen name and the header title in updateTitle. PayCenter also turns
     * off in-page back navigation in onKeyDown and onReceivedError.
     */
    public static enum WebMode {
        None,
        News,
        PayCenter,
        Magazine,
        GroupManager,

    }

    @BindView(R.id.btn_refresh)
    public Button mBtnRefresh;
    @BindView(R.id.header)
    public RelativeLayout mHeader;
    @BindView(R.id.title)
    public TextView mTitle;
    @BindView(R.id.webView)
    public WebView mWebView;
    @BindView(R.id.root)
    public LinearLayout mRoot;
    @BindView(R.id.cl_content_view)
    public ConstraintLayout mContentView;
    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;

    /**
     * Set by WebClient.onPageStarted on every page start. A link equal to it is reloaded through
     * WebLoader instead of being left to the WebView.
     */
    public String currentUrl = null;
    public String url = null;
    public String pageTitle = null;
    public WebMode mode = WebMode.News;

    /**
     * When true, the next onPageFinished clears the WebView history and resets this flag, so that
     * the back key cannot return to pages from before a deeplink or a login.
     */
    public boolean clearHistoryPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);

        url = getIntent().getStringExtra("KEYS_URL");
        // A missing extra gives null here, which is replaced by None just below.
        mode = (WebMode)getIntent().getSerializableExtra("KEYS_MODE");
        pageTitle = getIntent().getStringExtra("KEYS_TITLE");

        if(mode == null){
            mode = WebMode.None;
        }

        // Without a URL the activity finishes, and neither the title nor the page is set up.
        if (PrefUtils.isEmpty(url)) {
            finish();
        } else {
            if(FacebookLinks.isFacebookLink(url)) {
              url = FacebookLinks.resolveFacebookUrl(this, url);
            }
            else if(url.indexOf(Servers.url("https://www.money.com.tw"))>=0) {
                if(url.contains("/vip-article/index2")) {
                    url = LocationUrls.appendAgentQuery(this, url, false);
                }
                else {
                    url = LocationUrls.appendAgentQuery(this, url, true);
                }
            }

            updateTitle();
            loadPage();
        }
        if (PrefUtils.isNetworkAvailable(this)) {
            NetworkUtils.isRestricted();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that onResume, which always follows, can read its deeplink
        // extra.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleDeeplink();
    }

    /**
     * Runs on every resume. A non-blank deeplink_url extra replaces url and is loaded with auth.
     * History is then cleared in two ways, by a one-second delayed call and by the pending flag
     * checked in onPageFinished, whichever comes first.
     */
    public final void handleDeeplink() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        LogUtils.logPair("WebViewController", "checkDeeplink ");
        String deeplink = intent.getStringExtra("deeplink_url");

        if (deeplink != null && deeplink.trim().length() > 0) {
            this.url = deeplink;
            WebLoader.loadUrlWithAuth(mWebView, deeplink);
            mWebView.postDelayed(() -> clearWebHistory(), 1000);
            clearHistoryPending = true;

            LogUtils.logPair("WebViewController", "checkDeeplink run url: " + deeplink);
            // Clearing the intent makes the next resume return early at the null check, so the
            // deeplink is not reloaded each time the activity comes back.
            setIntent(null);
        }
    }

    private void clearWebHistory() {
        LogUtils.logPair("WebViewController", "clear history");
        mWebView.clearHistory();
        clearHistoryPending = false;
    }

    private void retryLoad() {
        loadPage();
    }

    /**
     * Loads only when the network is up and NetworkUtils does not report a restriction. Otherwise
     * WebLoader shows its screen over mContentView and later calls retryLoad, which comes back
     * here.
     */
    public final void loadPage() {
        if (PrefUtils.isNetworkAvailable(this) && !NetworkUtils.isRestricted()) {
            setupWebView();
        } else {
            new WebLoader().showThenRun(WebViewController.this, mContentView, () -> retryLoad());
        }
    }

    public final void updateTitle() {
        switch (mode) {
            case None:{
                Analytics.logScreen(this, "一般網頁頁面");
                // Only None falls back to a string resource when no title extra was given.
                // GroupManager below sets pageTitle as it is.
                mTitle.setText(pageTitle == null ? getString(R.string.web_name_normal): pageTitle);
                break;
            }
            case News:{
                Analytics.logScreen(this, "理財內容頁面");
                mTitle.setText(getString(R.string.title_news_content));
                break;
            }
            case PayCenter:
                Analytics.logScreen(this, "繳費中心頁面");
                mTitle.setText(getString(R.string.web_name_pay_center));
                break;
            case Magazine:
                Analytics.logScreen(this, "Money雜誌頁面");
                mTitle.setText(getString(R.string.title_news_content));
                break;
            case GroupManager:
                Analytics.logScreen(this, "家庭成員管理");
                mTitle.setText(pageTitle);
                break;
        }
    }

    public class WebClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String link, boolean isReload) {
            super.doUpdateVisitedHistory(view, link, isReload);
            LogUtils.logPair("WebViewController", "doUpdateVisitedHistory : " + link);
            // Any history entry containing the family logout path ends the activity with
            // RESULT_OK, so the activity that started it receives that result.
            if (link.indexOf("/subscribe-family/logout") >= 0) {
                WebViewController.this.setResult(Activity.RESULT_OK);
                WebViewController.this.finish();
            }
        }

        @Override
        public void onLoadResource(WebView view, String link) {
            super.onLoadResource(view, link);
            LogUtils.logPair("WebViewController", "onLoadResource : " + link);
        }

        @Override
        public void onPageFinished(WebView view, String link) {
            super.onPageFinished(view, link);
            LogUtils.logPair("WebViewController", "Page Finish");

            Uri uri = Uri.parse(link);
            UriAction uriAction = new UriAction(uri);
            // Every finished page goes through UriAction.verifyVipStatus, not only the first one.
            uriAction.verifyVipStatus(WebViewController.this);
            if (clearHistoryPending) {
                mWebView.clearHistory();
                clearHistoryPending = false;
            }

            // Hides the bar after any page finishes. onPageStarted shows it again only for the
            // initial URL.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onPageStarted(WebView view, String link, Bitmap favicon) {
            super.onPageStarted(view, link, favicon);
            LogUtils.logPair("WebViewController", "Page Started");
            currentUrl = link;
            // The case-insensitive match against url means the bar shows only when the page given
            // at start, or the deeplink that replaced it, begins loading.
            if (url.equalsIgnoreCase(currentUrl) && mProgressBar.getVisibility() == View.INVISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.logPair("WebViewController", "onReceivedError");

            try {
                view.stopLoading();
            } catch (Exception ignored) {
            }

            try {
                view.clearView();
            } catch (Exception ignored) {
            }

            // Outside PayCenter mode the view steps back to the previous page after an error. In
            // PayCenter its history is left as it is.
            if (mode != WebMode.PayCenter &&  view.canGoBack()) {
                view.goBack();
            }

            // The toast text depends on whether the device has a network at the time of the error.
            if (!PrefUtils.isNetworkAvailable(WebViewController.this)) {
                PrefUtils.showToast(WebViewController.this, getString(R.string.msg_err_openlink));
            } else {
                PrefUtils.showToast(WebViewController.this, getString(R.string.msg_web_recive_error));
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Returning true keeps the WebView from loading the link, and returning false lets it load
         * the link itself. UriAction is tried first. When it handles the link, a null first action
         * or CheckVipStatus gives false and NewBrowser gives true. Any other action type falls
         * through to the URL checks below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            LogUtils.logPair("WebViewController", "Url: " + link);
            Uri uri = Uri.parse(link);
            UriAction uriAction = new UriAction(uri);
            if(uriAction.open(WebViewController.this)) {
                UriAction.UriActionType firstActionType = uriAction.getFirstActionType();
                if (firstActionType == null) {
                    return false;
                }
                switch (firstActionType){

                    case NewBrowser:{
                        return true;
                    }
                    case CheckVipStatus:
                        return false;
                }
            }

            // Passes the payment result link to ExpenseImporter, then returns false so the WebView
            // still shows the result page.
            if (link.indexOf(Servers.url("https://www.money.com.tw/pay/result")) >= 0) {
                new ExpenseImporter().importFromUrl(WebViewController.this, link);
                return false;
            }
            //進入商店
            else if (link.indexOf(Servers.url("https://www.money.com.tw/invoice/mall")) >= 0) {
                Intent intent2Store = new Intent() ;
                intent2Store.setClass(WebViewController.this, AchieveStoreActivity.class);
                startActivity(intent2Store);
                return true;

            } else {
                // Links matching the two excluded patterns skip the http handling and are always
                // given to the system VIEW intent in the final else branch.
                if (!link.startsWith("https://line.me") && !link.contains("store/apps/details?id=")) {
                    if (link.startsWith("http")) {

                        // The link is rewritten through FacebookLinks and opened outside the app,
                        // and this activity closes. If starting the activity throws, the link is
                        // still consumed and the page stays open.
                        if (link.startsWith(Servers.url("https://www.money.com.tw/go/fb"))) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(FacebookLinks.resolveFacebookUrl(WebViewController.this, link)));
                                startActivity(intent);
                                finish();
                                return true;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return true;
                            }
                        }

                        if (link.indexOf(Servers.url("https://www.money.com.tw/auth/login")) >= 0) {
                            Intent intent = new Intent();
                            intent.setClass(WebViewController.this, LoginActivity.class);
                            // Request code 10001 leads onActivityResult to reload with cleared
                            // history when the result is OK.
                            startActivityForResult(intent, 10001);
                            return true;
                        } else if (link.indexOf(Servers.url("https://www.money.com.tw/coupon")) >= 0
                                || link.contains(Servers.url("https://www.money.com.tw/vip-article/start-purchase"))) {

                            Intent intent = new Intent();
                            // A purchase-start link from a logged-out member goes to login with
                            // 10005 first. A coupon link, or a purchase link from a logged-in
                            // member, opens InAppDescActivity with 10001.
                            if(!MemberHelper.isLoggedIn() && link.contains(Servers.url("https://www.money.com.tw/vip-article/start-purchase"))) {
                                intent.setClass(WebViewController.this, LoginActivity.class);
                                startActivityForResult(intent, 10005);
                            }
                            else {
                                intent.setClass(WebViewController.this, InAppDescActivity.class);
                                startActivityForResult(intent, 10001);
                            }

                            return true;
                        }else if ( link.equalsIgnoreCase(currentUrl) ) {
                            WebLoader.loadUrlWithAuth(view,link);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, link);
                    }

                    // Non-http schemes go to whatever app handles them. If no app does, the
                    // exception message is shown as a toast and the link is still consumed.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        PrefUtils.showToast(WebViewController.this, e.getMessage());
                        LogUtils.logPair("WebViewController", "Run deeplink Error : " + e.getMessage());
                    }

                    return true;
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        PrefUtils.showToast(WebViewController.this, e.getMessage());
                        LogUtils.logPair("WebViewController", "Run deeplink Error : " + e.getMessage());
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Installs new clients and settings each time loadPage succeeds, including after retries and
     * activity results, and then loads url.
     */
    public final void setupWebView() {
        mWebView.setWebViewClient(new WebClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String agentSuffix = " android_valneria/" + PrefUtils.getVersionName(this);
        // The suffix is added only when it is absent, so repeated setup calls do not stack it. For
        // example, version 3.2 adds " android_valneria/3.2" once.
        if (!settings.getUserAgentString().contains(agentSuffix)) {
            settings.setUserAgentString(settings.getUserAgentString() + agentSuffix);
        }
        // The third-party cookie setting only exists from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        WebLoader.loadUrlWithAuth(mWebView, url);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check handles only the first back event of a key hold. When the view
        // cannot go back, or the mode is PayCenter, the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
            if(mode != WebMode.PayCenter && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.btn_back, R.id.btn_refresh})
    public void onViewClicked(View clickedView) {
        // Both buttons share this handler through the binding class, and they are told apart by
        // view id.
        switch(clickedView.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                mWebView.reload();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 comes from login or InAppDescActivity. On an OK result the page is reloaded and
        // its history cleared on finish.
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                clearHistoryPending = true;
                loadPage();
            }
        }else if(requestCode == 10005){
            if (resultCode == Activity.RESULT_OK) {
                // After login from a purchase link, a VIP member gets the page reloaded. Any other
                // member is sent on to InAppDescActivity under 10001, whose OK result then reloads
                // the page.
                if(MemberHelper.isVip()){
                    //考慮有時後是付費文章
                    clearHistoryPending = true;
                    loadPage();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(WebViewController.this, InAppDescActivity.class);
                startActivityForResult(intent, 10001);
            }
        }
    }

}
