/*
 * Runs one screen in two modes: a web points store and a native achievement list, with a web
 * record page reached from the achievement side. onCreate picks the starting mode from the
 * viewMode extra. onStart refreshes points and then either fetches achievements or reloads the
 * store. onResume asks for login when no cloud token exists. Achievement data arrives through
 * CloudRepository callbacks that read cached JSON from preferences, sort it and refresh the
 * adapter. Back handling relies on shared state in viewMode and mBtnBack's tag: a tag equal to the
 * btn_back string closes the screen, and any other tag steps back in the WebView.
 */
package valneria.viewcontroller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lib.valneria.R;
import com.lib.valneria.UriAction;
import com.lib.valneria.main;

import adapters.AchievementAdapter;

import app.feature.LocationUrls;
import app.feature.WebLoader;

import app.theme.ThemedActivity;

import valneria.helper.cloud.CWCloudManager;
import valneria.utils.DialogHelper;
import valneria.utils.LogUtils;
import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;

import api.CloudRepository;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import achievement.AchievementItem;

import app.settings.Servers;

public class AchieveStoreActivity extends ThemedActivity {

    /**
     * These are assigned by AchieveStoreActivity_ViewBinding, so they stay null until
     * ButterKnife.bind runs in onCreate and become null again after unbind.
     */
    @BindView(R.id.webView) public WebView mWebView;
    @BindView(R.id.tv_point) public TextView mTvPoint;
    @BindView(R.id.iv_point) public ImageView mIvPoint;
    @BindView(R.id.title) public TextView mTitle;
    @BindView(R.id.btn_back) public ImageButton mBtnBack;
    @BindView(R.id.scroll_achieve) public ScrollView mScrollAchieve;
    @BindView(R.id.cl_content_view) public ConstraintLayout mContentView;

    /**
     * items is created in initViews and the adapter holds that same instance, so the list is
     * cleared and refilled in place rather than replaced, and the adapter only redraws after
     * notifyDataSetChanged.
     */
    public RecyclerView achievementList;
    public List<AchievementItem> items;
    public AchievementAdapter adapter;
    /**
     * Holds the first page loaded by showStore or showAchievementRecord. onPageFinished, onKeyDown
     * and onViewClicked compare the current page against it to decide whether back leaves the web
     * view.
     */
    public String recordUrl = null;
    /**
     * Store is also the result when the viewMode extra is missing or unknown, because onCreate
     * only overrides this for 0 and 1.
     */
    public ViewMode viewMode = ViewMode.Store;

    public enum ViewMode {
        Achievement,
        Store,
        AchievementRecord
    }

    /**
     * showStore posts this 1000 ms after starting the mall load, so the history that goBack walks
     * begins at whichever page is current at that moment.
     */
    private void clearWebHistory() {
        mWebView.clearHistory();
    }

    /**
     * Callback for loadBonusList that rebuilds the list from JSON cached under
     * achievement_content. A missing entry reads as "[]", which leaves the list empty.
     */
    private void loadAchievementList(final Boolean isError) throws Exception {
        final String content = PrefUtils.getString(this, "achievement_content", "[]");
        final AchievementItem[] items_ = new Gson().fromJson(content, AchievementItem[].class);
        // Clearing and refilling keeps the instance the adapter was built with.
        items.clear();
        items.addAll(Arrays.asList(items_));
        sortAchievements();
        // adapter is null until initViews creates it, and showAchievement can reach here before
        // that happens.
        if (adapter != null)adapter.notifyDataSetChanged();
    }

    private void updatePointText(final Boolean isError) throws Exception {
        // A missing Pref_Point reads as 0. For example, 12345 is passed to formatThousands as the
        // string "12345".
        int point = PrefUtils.getInt(this, "Pref_Point", 0);
        mTvPoint.setText(main.formatThousands(String.valueOf(point)));
    }

    /**
     * item is a position in items. Nothing happens unless the user is logged in and the item is
     * unfinished. Each of the three known types returns its own result code to the caller and
     * closes the screen, and any other type is ignored.
     */
    private void onItemClicked(final View view, final int item) {
        if (! checkLogin()) {
            return;
        }

        if (items.get(item).isFinished()) {
            return;
        }

        final String type = items.get(item).getType();
        switch (type) {
            case "barcode":
                Analytics.logEvent(this, "成就系統-點選手機條碼");
                // No data intent goes with 712, 713 or 711, so the caller can tell the actions
                // apart only by the code.
                setResult(712);
                finish();
                break;
            case "scan":
                Analytics.logEvent(this, "成就系統-點選掃描");
                setResult(713);
                finish();
                break;
            case "record":
                Analytics.logEvent(this, "成就系統-點選存錢");
                setResult(711);
                finish();
                break;
        }
    }

    private void loadPage(final String marketSuffix) {
        if (mWebView != null) {
            // The suffix is appended to the portal base, so a suffix of "/a" yields base plus "/a"
            // before Servers.url and the agent parameter are applied.
            String url = Servers.url("https://www.points-portal.example" + marketSuffix);
            url = LocationUrls.appendAgentParam(this, url);
            WebLoader.loadUrlWithAuth(mWebView, url);
        }
    }

    /**
     * When the user confirms, the activity's own intent object is retargeted to LoginActivity, so
     * its extras, including market_suffix, travel with request 9002 and loadIntentUrl can use them
     * after login. When the user declines, the screen closes.
     */
    private void onLoginResult(final boolean isConfirm) {
        if (isConfirm) {
            if (viewMode == ViewMode.Achievement) {
                Analytics.logEvent(AchieveStoreActivity.this, "成就系統-點選登入");
            } else {
                Analytics.logEvent(AchieveStoreActivity.this, "點數商城-點選登入");
            }
            Intent intent = getIntent();
            intent.setClass(AchieveStoreActivity.this, LoginActivity.class);
            startActivityForResult(intent, 9002);
        } else {
            if (viewMode == ViewMode.Achievement) {
                Analytics.logEvent(AchieveStoreActivity.this, "成就系統-取消登入");
            } else {
                Analytics.logEvent(AchieveStoreActivity.this, "點數商城-取消登入");
            }
            finish();
        }
    }

    /**
     * Passed to showThenRun when offline, so showAchievement runs again whenever WebLoader invokes
     * the callback.
     */
    private void showAchievementView() {
        showAchievement();
    }

    private void showStoreView() {
        showStore();
    }

    /**
     * Does nothing when the market_suffix extra is absent or empty. Otherwise it loads that page
     * 500 ms later on the main thread's Handler. It is called from onCreate and again after a
     * successful login.
     */
    public final void loadIntentUrl() {
        final String marketSuffix = getIntent().getStringExtra("market_suffix");
        if (PrefUtils.isEmpty(marketSuffix)) {
            return;
        }
        new Handler().postDelayed(() -> loadPage(marketSuffix), 500);
    }

    /**
     * Returns true when the device is bound to the cloud account. Otherwise it shows a toast,
     * starts LoginActivity for request 9002 and returns false, so callers simply stop.
     */
    public final boolean checkLogin() {
        if (!CWCloudManager.isBound(this)) {
            PrefUtils.showToast(this, "請先登入後才能使用～");
            Intent intent = getIntent();
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, 9002);
            return false;
        } else {
            return true;
        }
    }

    //<editor-fold desc="SetupWebView">
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        // JavaScript, script-opened windows and DOM storage are enabled, and the clients are set
        // before any load. clearWebCache then wipes history, cache and form data, so every call
        // from showStore or showAchievementRecord starts the WebView fresh.
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebClient());
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        clearWebCache();

        // INVISIBLE rather than GONE keeps the WebView's layout space when it cannot be used.
        if (PrefUtils.isWebViewUsable(this)) {
            mWebView.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.INVISIBLE);
        }
    }
//</editor-fold>

    public final void showAchievementRecord() {
        mTitle.setText("成就系統");
        // viewMode must be set before the load so that onPageFinished and back handling treat the
        // pages as record pages.
        viewMode = ViewMode.AchievementRecord;
        setupWebView();
        mScrollAchieve.setVisibility(View.GONE);
        // Stored so that back on this first record page returns to the achievement list instead of
        // calling goBack.
        recordUrl = Servers.url("https://www.points-portal.example/invoice/bouns-log");
        recordUrl = LocationUrls.appendAgentParam(this, recordUrl);
        LogUtils.log(recordUrl);
        mWebView.clearHistory();
        WebLoader.loadUrlWithAuth(mWebView, recordUrl);
    }

    /**
     * Shows the native list and hides the WebView. When the network is available and unrestricted,
     * the point badge appears only if the cloud account is bound and achievements are fetched.
     * Otherwise WebLoader gets a callback that re-enters this method.
     */
    public final void showAchievement() {
        mTitle.setText("成就系統");
        viewMode = ViewMode.Achievement;
        // A tag equal to the btn_back string makes both back paths close the screen.
        mBtnBack.setTag(getString(R.string.btn_back));
        mScrollAchieve.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);

        if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isRestricted()) {
            if (! CWCloudManager.isBound(this)) {
                mTvPoint.setVisibility(View.GONE);
                mIvPoint.setVisibility(View.GONE);
            } else {
                mTvPoint.setVisibility(View.VISIBLE);
                mIvPoint.setVisibility(View.VISIBLE);
            }
            // get Data from cloud
            fetchAchievements();
        } else {
            new WebLoader().showThenRun(this, mContentView, () -> showAchievementView());
        }
    }

    public final void showStore() {
        mTitle.setText("點數商城");
        viewMode = ViewMode.Store;
        mScrollAchieve.setVisibility(View.GONE);
        mBtnBack.setTag(getString(R.string.btn_back));
        setupWebView();
        try {
            if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isRestricted()) {
                recordUrl = Servers.url("https://www.points-portal.example/invoice/mall");
                recordUrl = LocationUrls.appendAgentParam(this, recordUrl);
                WebLoader.loadUrlWithAuth(mWebView, recordUrl);
                // Clears history 1000 ms after the load starts, so back from early redirects does
                // not land before the mall page.
                mWebView.postDelayed(() -> clearWebHistory(), 1000);
            } else {
                new WebLoader().showThenRun(this, mContentView, () -> showStoreView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only non-null items whose reward is set and is not "0". Unfinished items go first and
     * items whose current equals target go last, each group keeping its original order. For
     * example, [A done, B open, C reward "0"] becomes [B, A].
     */
    public final void sortAchievements() {
        try {
            List<AchievementItem> disableList = new ArrayList<>();
            List<AchievementItem> otherAchievements = new ArrayList<AchievementItem>();
            for (int i = 0; i < items.size(); i++) {
                AchievementItem item = items.get(i);
                if (item == null) {
                    continue;
                }

                if (item.getReward() != null && !item.getReward().equals("0")) {
                    if (item.getCurrent().equals(item.getTarget())) {
                        disableList.add(item);
                    } else {
                        otherAchievements.add(item);
                    }
                }
            }

            items.clear();
            items.addAll(otherAchievements);
            items.addAll(disableList);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    //<editor-fold desc="WebClient">
    public class WebClient extends WebViewClient {

        /**
         * Returns true when the URL is handled here and false to let the WebView load it itself.
         * Checks run in order and the first match wins: flip toggle, success page, bonus list,
         * portal host, external apps and schemes, partner mall, then anything else.
         */
        public final boolean handleUrl(WebView view, String url) {
            if (url.contains("type=seven&flip=1")) {
                // The flip URL is never loaded. It toggles rotation between 0 and -90 degrees and
                // scrolls to half the content height.
                mWebView.setRotation(mWebView.getRotation() == -90 ? 0 : -90);
                mWebView.scrollTo(0, mWebView.getContentHeight() / 2);
                return true;
            }

            // Any other URL resets rotation, so a rotated page comes back upright on the next
            // navigation.
            mWebView.setRotation(0);

            // Returns false so the success page still loads while the points refresh.
            if (url.indexOf("/invoice/success") >= 0) {
                refreshPoints();
                return false;
            }

            // The bonus list switches to the native achievement view instead of loading a page.
            if (url.indexOf("/invoice/bouns-list") >= 0) {
                showAchievement();
                return true;
            }

            // Portal pages go through WebLoader.loadUrlWithAuth, the same loader used for the
            // store and record start pages.
            if (isPortalUrl(url)) {
                WebLoader.loadUrlWithAuth(view, url);
                return true;
            }


            // Play Store links, LINE links, bit.ly links and every scheme not starting with "http"
            // are sent to an ACTION_VIEW intent. If no app can handle it, false lets the WebView
            // try the URL itself.
            if (url.startsWith("market://details?id=") ||
                    url.contains("store/apps/details?id=") ||
                    url.startsWith("line://") ||
                    url.startsWith("https://line.me") ||
                    !url.startsWith("http") ||
                    url.startsWith("https://bit.ly")) {
                LogUtils.logPair("valneria", "start intent url:" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }

            // Partner mall pages open in WebViewController, with the URL passed under both the
            // KEYS_URL and url extras.
            if (url.startsWith("https://m.partner-mall.example")) {
                Intent intent = new Intent(AchieveStoreActivity.this, WebViewController.class);
                intent.putExtra("KEYS_URL", url);
                intent.putExtra("KEYS_TITLE", "Points x 合作商城");
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }

            // Remaining URLs load in this WebView without the auth loader.
            view.loadUrl(url);
            return true;
        }

        private boolean isPortalUrl(String url) {
            Uri uri = Uri.parse(url);
            return "https".equalsIgnoreCase(uri.getScheme())
                    && "www.points-portal.example".equalsIgnoreCase(uri.getHost());
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            LogUtils.logPair("valneria", "url:" + url);
            Uri uri = request.getUrl();
            UriAction action = new UriAction(uri);
            if (action.open(AchieveStoreActivity.this)) {
                UriAction.UriActionType type = action.getFirstActionType();
                if (type == null) return false;
                switch (type) {
                    case NewBrowser:
                        return true;
                    case CheckVipStatus:
                        return false;
                    default:
                        break;
                }
            }

            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logPair("valneria", "url:" + url);

            return handleUrl(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.logPair("onReceivedError", "onReceivedError = " + errorCode);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            LogUtils.log(url);
            LogUtils.log("Ori URL:" + recordUrl);
            Uri uri = Uri.parse(url);
            new UriAction(uri).verifyVipStatus(AchieveStoreActivity.this);
            if (viewMode == ViewMode.Achievement){
                mBtnBack.setTag(getString(R.string.btn_back));
            } else if (viewMode == ViewMode.Store) {
                // The compare is exact, so a mall URL with an added query string, such as "?p=2",
                // counts as another page and gets the previous-page tag.
                if (! (url.equals(recordUrl) || url.equalsIgnoreCase(Servers.url("https://www.points-portal.example/invoice/mall")))){
                    mBtnBack.setTag("上一頁");
                } else {
                    mBtnBack.setTag(getString(R.string.btn_back));
                }
            } else {//ViewMode.AchievementRecord
                mBtnBack.setTag("上一頁");
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }
    }
    //</editor-fold>

    public void clearWebCache() {
        // Passing true to clearCache also removes disk-cached files. This runs on every call to
        // setupWebView.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();
    }

    //<editor-fold defaultstate="collapsed" desc="Overrided">
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request 9002 with RESULT_OK reloads the market_suffix page. Cancelled logins and
        // other requests are ignored here.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9002) {
            if (resultCode == Activity.RESULT_OK) {
                loadIntentUrl();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The order matters. requestWindowFeature must come before setContentView, bind must run
        // before views are used, and setupItemClick needs the adapter that initViews builds.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_achieve_store);
        ButterKnife.bind(AchieveStoreActivity.this);
        // This local variable shadows the field. A value of 0 or a missing extra means Store, 1
        // means Achievement, and any other value keeps the field default.
        int viewMode = getIntent().getIntExtra("viewMode", 0);
        switch (viewMode) {
            case 0:
                this.viewMode = ViewMode.Store;
                Analytics.logScreen(this, "點數商城畫面");
                break;
            case 1:
                this.viewMode = ViewMode.Achievement;
                Analytics.logScreen(this, "成就系統畫面");
                break;
            default:
                break;
        }

        //<editor-fold desc="Web view">
        if (!PrefUtils.isWebViewUsable(this)) {
            PrefUtils.showToast(this, getString(R.string.msg_err_openlink));
        }
        //</editor-fold>

        initViews();

        setupItemClick();

        loadIntentUrl();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first press of a held back key is handled. The close tag finishes the screen.
        // Otherwise the WebView steps back, except on the record start page, which returns to the
        // list. Record mode with no history also returns to the list.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (mBtnBack.getTag().equals(getString(R.string.btn_back))){
                finish();
            } else if (mWebView.canGoBack()) {
                if (viewMode == ViewMode.AchievementRecord &&
                        mWebView.getUrl().equalsIgnoreCase(recordUrl)) {
                    showAchievement();
                } else {
                    mWebView.goBack();
                }
                return true;
            } else if (viewMode == ViewMode.AchievementRecord) {
                showAchievement();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the web modes re-check WebView usability, because showAchievement keeps the WebView
        // GONE.
        if (viewMode == ViewMode.Store ||
                viewMode == ViewMode.AchievementRecord) {
            if (PrefUtils.isWebViewUsable(this)) {
                mWebView.setVisibility(View.VISIBLE);
            } else {
                mWebView.setVisibility(View.INVISIBLE);
            }
        }


        // Ask to log in when there is no token
        if (PrefUtils.isEmpty(CWCloudManager.getToken(this))) {
            // Shown on every resume while the token is empty. The answer goes to onLoginResult,
            // which either starts login or closes the screen.
            String message;
            if (viewMode == ViewMode.Achievement) {
                Analytics.logEvent(AchieveStoreActivity.this, "成就系統-要求登入");
                message = "請登入以挑戰任務拿點數~";
            } else {
                message = "請登入以使用點數換好禮~";
                Analytics.logEvent(AchieveStoreActivity.this, "點數商城-要求登入");
            }
            DialogHelper.showConfirmDialogWithButtons(this, "提示訊息", message, "立即登入","先不用", isConfirm -> onLoginResult(isConfirm));
        }
    }

    @Override
    public void onStart() {
        // Every start refreshes points, then refetches achievements or reloads the store.
        // Returning in Store mode therefore reloads the mall page, and AchievementRecord mode
        // reloads nothing.
        super.onStart();
        refreshPoints();

        if (viewMode == ViewMode.Achievement) {
            fetchAchievements();
        } else if (viewMode == ViewMode.Store) {
            showStore();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Clicks">
    @OnClick({R.id.btn_back, R.id.left_pad, R.id.right_pad})
    public void onViewClicked(final View view) {
        // btn_back follows the same tag and record-page rules as onKeyDown, but calls goBack
        // without checking canGoBack. left_pad opens the store, and right_pad opens the record
        // page after a login check.
        switch (view.getId()) {
            case R.id.btn_back:
                if (mBtnBack.getTag().equals(getString(R.string.btn_back))){
                    finish();
                } else if (viewMode == ViewMode.AchievementRecord &&
                        mWebView.getUrl().equalsIgnoreCase(recordUrl)) {
                    showAchievement();
                } else {
                    mWebView.goBack();
                }
                break;
            case R.id.left_pad:
                showStore();
                break;
            case R.id.right_pad:
                if (checkLogin()){
                    // Setting this tag makes back step through the WebView until the record start
                    // page is reached.
                    mBtnBack.setTag("上一頁");
                    showAchievementRecord();
                }
                break;
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Methods">
    public final void fetchAchievements() {
        // The list changes only when loadBonusList invokes loadAchievementList.
        CloudRepository.getInstance().loadBonusList(this::loadAchievementList);
    }

    public final void refreshPoints() {
        // Shows CWCloudManager's point value immediately. updatePointText later redraws it from
        // Pref_Point when loadPoints calls back.
        mTvPoint.setText(main.formatThousands(String.valueOf(CWCloudManager.getPoint(this))));
        CloudRepository.getInstance().loadPoints(this::updatePointText);
    }

    public final void setupItemClick() {
        adapter.setOnItemClickListener((v, item) -> {
            onItemClicked(v, item);
        });
    }

    public final void initViews() {
        // items must exist before showAchievement, because its fetch callback fills this list.
        items = new ArrayList<>();
        switch (viewMode) {
            case Achievement:
                showAchievement();
                break;
            // Store needs nothing here because onStart calls showStore.
            case Store:
                break;
        }

        RelativeLayout leftPad = (RelativeLayout) findViewById(R.id.left_pad);
        RelativeLayout rightPad = (RelativeLayout) findViewById(R.id.right_pad);

        achievementList = (RecyclerView)findViewById(R.id.lv_achievement);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        achievementList.setLayoutManager(layoutManager);
        adapter = new AchievementAdapter(this, items);
        achievementList.setAdapter(adapter);
        achievementList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    //</editor-fold>
}
