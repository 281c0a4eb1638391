/*
 * Hosts a portal page in a WebView and decides where links from it go. onCreate binds the views
 * with ButterKnife and calls loadContent. When online and unrestricted, loadContent loads the
 * portal with PageWebViewClient attached; otherwise WebLoader shows its placeholder and retries.
 * PageWebViewClient records the page being loaded, checks VIP status after each load, and
 * intercepts links: UriAction actions, the mall and payment pages, market, store and line links,
 * and reloads of the current page. The back key walks web history before closing the screen.
 */
package valneria.viewcontroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;
import com.lib.valneria.UriAction;

import valneria.helper.cloud.CWCloudManager;
import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;

import app.feature.LocationUrls;
import app.feature.WebLoader;

import app.settings.Servers;
import app.theme.ThemedActivity;

public class NewsWebActivity extends ThemedActivity {

  @BindView(R.id.root)
  public LinearLayout mRoot;
  @BindView(R.id.header)
  public RelativeLayout mHeader;
  @BindView(R.id.title)
  public TextView mTitle;
  @BindView(R.id.webView)
  public WebView mWebView;
  @BindView(R.id.btn_refresh)
  public Button mBtnRefresh;
  @BindView(R.id.cl_content_view)
  public ConstraintLayout mContentView;
  /**
   * Updated on every page start. shouldOverrideUrlLoading compares against it to treat a link to
   * the current page as a reload.
   */
  public String currentUrl = null;

  /**
   * Passed to WebLoader as the retry action, so a later attempt reruns the whole load including
   * the network check.
   */
  private void retryLoad() {
    loadContent();
  }

  public void clearWebCache() {
    mWebView.clearHistory();
    mWebView.clearCache(true);
    mWebView.clearFormData();
  }

  public final void loadContent() {
    // Loading needs both an available network and an unrestricted state; otherwise WebLoader takes
    // over the content view and later calls retryLoad.
    if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isRestricted()) {
      mWebView.setWebViewClient(new PageWebViewClient());
      mWebView.setWebChromeClient(new WebChromeClient());
      // An agent parameter is appended to the portal address before loading.
      String url = LocationUrls.appendAgentParam(NewsWebActivity.this, Servers.url("https://www.ledger-app.example/portal/"));
      new StringBuilder().append("news url: ").append(url);
      mWebView.loadUrl(url);
      WebSettings settings = mWebView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      settings.setDomStorageEnabled(true);
      // Caching is disabled, and the stored cache, history and form data are cleared right after
      // the load is issued, so each visit fetches fresh content.
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      clearWebCache();
    } else {
      new WebLoader().showThenRun(NewsWebActivity.this, mContentView, this::retryLoad);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_news_webview);
    ButterKnife.bind(this);
    loadContent();
  }

  @OnClick({ R.id.btn_back, R.id.btn_refresh })
  public void onViewClicked(View view) {
    int id = view.getId();
    // Only the two ids listed in @OnClick reach this method: back closes the screen and refresh
    // reloads the current page.
    if (id != R.id.btn_back) {
      if (id == R.id.btn_refresh)
        mWebView.reload();
    } else {
      this.finish();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first event of a back press is handled. It steps back in web history when possible;
    // otherwise it finishes the activity and still passes the event to the superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (mWebView.canGoBack()) {
        mWebView.goBack();
        return true;
      } else {
        finish();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  public class PageWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // After each page finishes, its URL is handed to UriAction to check VIP status.
      Uri uri = Uri.parse(url);
      UriAction action = new UriAction(uri);
      action.verifyVipStatus(NewsWebActivity.this);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      currentUrl = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Uri uri = Uri.parse(url);
      UriAction action = new UriAction(uri);
      if (action.open(NewsWebActivity.this)) {
        UriAction.UriActionType firstType = action.getFirstActionType();
        if (null == firstType) {
          return false;
        }
        switch (firstType) {
          case NewBrowser:
            return true;
          case CheckVipStatus:
            return false;
        }
      }

      // Matching is by substring, so any URL containing the mall address opens
      // AchieveStoreActivity instead of loading.
      if (url.indexOf(Servers.url("https://www.ledger-app.example/invoice/mall")) >= 0) {
        Intent intent = new Intent();
        intent.setClass(NewsWebActivity.this, AchieveStoreActivity.class);
        startActivity(intent);
        return true;
      } else if (url.indexOf(Servers.url("https://www.ledger-app.example/pay")) >= 0) {
        // Payment needs a stored login token. Without one, a toast is shown and the link is
        // consumed without loading.
        if (PrefUtils.isBlank(CWCloudManager.getToken(NewsWebActivity.this))) {
          PrefUtils.showToast(NewsWebActivity.this, "請先登入後才可使用繳費功能～");
          return true;
        }

        Intent intent = new Intent();
        intent.setClass(NewsWebActivity.this, WebViewController.class);
        // The token is appended as an access_token query parameter, and the page opens in
        // WebViewController in PayCenter mode.
        intent.putExtra("KEYS_URL",
            Servers.url("https://www.ledger-app.example/pay?") + "access_token=" + CWCloudManager.getToken(
                NewsWebActivity.this));
        intent.putExtra("KEYS_MODE", WebViewController.WebMode.PayCenter);
        NewsWebActivity.this.startActivity(intent);
        return true;
      } else if (url.startsWith("market://details?id=") || url.contains(
          "store/apps/details?id=") || url.startsWith("line://") || url.startsWith(
          "https://line.me")) {
        // Market, store and line links go to an external app. If no app can handle them, returning
        // false lets the WebView try the URL itself.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
          return false;
        }
        return true;
      } else {
        // A link to the page now showing is loaded explicitly and consumed, so it acts as a
        // reload.
        if (url.equalsIgnoreCase(currentUrl)) {
          view.loadUrl(url);// Reload
          return true;
        } else {
          return super.shouldOverrideUrlLoading(view, url);
        }
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      // Each step is wrapped separately, so a failure while stopping or clearing does not prevent
      // the toast.
      try {
        view.stopLoading();
      } catch (Exception e) {
      }

      try {
        view.clearView();
      } catch (Exception e) {
      }

      // 是判斷手機是否連上網路.
      if (!PrefUtils.isNetworkAvailable(NewsWebActivity.this)) {
        PrefUtils.showToast(NewsWebActivity.this, getString(R.string.msg_err_openlink));
      } else {
        PrefUtils.showToast(NewsWebActivity.this, getString(R.string.msg_web_recive_error));
      }

      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }
}
