/*
 * Shows a web page for choosing a currency and rate and returns the choice to the caller. The page
 * runs in a WebView with JavaScript enabled and calls into RateBridge under the name Rate. Each
 * call with a numeric rate stores the country and rate and reveals the save button. Saving returns
 * them as the country and rate extras with RESULT_OK. Link clicks are routed through UriAction,
 * and loading of the starting page is shown with the progress bar.
 */
package valneria.viewcontroller.openbank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;
import com.lib.valneria.UriAction;

import valneria.utils.DecimalUtils;
import valneria.utils.LogUtils;
import valneria.utils.Logger;
import valneria.utils.PrefUtils;

import app.feature.LocationUrls;
import app.settings.Servers;

import app.theme.ThemedActivity;

public class ExchangeRateActivity extends ThemedActivity {

    @BindView(R.id.root)
    public LinearLayout mRoot;

    @BindView(R.id.header)
    public RelativeLayout mHeader;

    @BindView(R.id.title)
    public TextView mTitle;

    @BindView(R.id.webView)
    public WebView mWebView;

    @BindView(R.id.btn_save)
    public Button mBtnSave;

    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;

    /**
     * Last country reported by the page; the bridge sets it together with rate before revealing
     * the save button.
     */
    public String countryCode;
    public String rate;
    /**
     * Built in onCreate. onPageStarted compares against it, so it must be set before setupWebView
     * loads the page.
     */
    public String url = null;

    /**
     * When true, the next finished page load clears the WebView's back history and resets the
     * flag.
     */
    public boolean clearHistoryPending = false;

    public class ExchangeRateWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Uri uri = Uri.parse(url);
            UriAction action = new UriAction(uri);

            action.verifyVipStatus(ExchangeRateActivity.this);

            if (clearHistoryPending) {
                mWebView.clearHistory();
                clearHistoryPending = false;
            }

            if (mProgressBar.getVisibility() == View.VISIBLE)
                mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView web, String url, Bitmap facIcon) {
            super.onPageStarted(web, url, facIcon);

            // The bar is shown only for the starting url, compared ignoring case, so other pages
            // load without it.
            if (ExchangeRateActivity.this.url.equalsIgnoreCase(url)) {
                if (mProgressBar.getVisibility() == View.INVISIBLE)
                    mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                view.stopLoading();
            } catch (Exception e) {
            }

            try {
                view.clearView();
            } catch (Exception e) {
            }

            if (!PrefUtils.isNetworkAvailable(ExchangeRateActivity.this))
                PrefUtils.showToast(ExchangeRateActivity.this, getString(R.string.msg_err_openlink));
            else
                PrefUtils.showToast(ExchangeRateActivity.this, getString(R.string.msg_web_recive_error));

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logPair("WebViewController", "Url: " + url);

            Uri uri = Uri.parse(url);
            UriAction action = new UriAction(uri);

            if (action.open(ExchangeRateActivity.this)) {
                UriAction.UriActionType type = action.getFirstActionType();
                if (type == null)
                    return false;

                switch (type) {
                    case CheckVipStatus:
                        return false;
                    default:
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Its methods are called from the page's script on a WebView background thread, so view
     * changes are posted to the UI thread with runOnUiThread.
     */
    public class RateBridge {
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void onChange(String country, String rate, String code) {
            // A rate that is not numeric is ignored, keeping any earlier choice.
            if (!DecimalUtils.isNumeric(rate))
                return;

            Logger.log("銀行代碼: " + code);

            countryCode = country;
            ExchangeRateActivity.this.rate = rate;

            runOnUiThread(() -> showSaveButton());
        }

        /**
         * Same as the three-argument form, without the code.
         */
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void onChange(String country, String rate) {
            if (!DecimalUtils.isNumeric(rate))
                return;

            countryCode = country;
            ExchangeRateActivity.this.rate = rate;

            runOnUiThread(() -> showSaveButtonOnRate());
        }

        private void showSaveButton() {
            mBtnSave.setVisibility(View.VISIBLE);
        }

        private void showSaveButtonOnRate() {
            mBtnSave.setVisibility(View.VISIBLE);
        }
    }


    /**
     * JavaScript and DOM storage are turned on before the bridge is added and the url loaded, so
     * the page can call Rate.onChange.
     */
    public final void setupWebView() {
        mWebView.setWebViewClient(new ExchangeRateWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new RateBridge(), "Rate");


        mWebView.loadUrl(url);
    }

    @OnClick
    public void onClickFinish(View v) {
        finish();
    }

    /**
     * Returns the stored country and rate to AccountEditActivity, which reads them under request
     * 10001.
     */
    @OnClick
    public void onClickSave(View v) {
        Intent resultData = new Intent();
        resultData.putExtra("country", countryCode);
        resultData.putExtra("rate", rate);
        setResult(Activity.RESULT_OK, resultData);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange_rate);

        ButterKnife.bind(this);

        // The caller's currency extra is appended as the query value, then LocationUrls adds an
        // agent parameter.
        url = Servers.url("https://rates.example/fisc/currency?currency=") + getIntent().getStringExtra("currency");

        url = LocationUrls.appendAgentParam(this, url);

        setupWebView();

        // The network check runs after loading has started. Without a network the screen shows a
        // toast and closes without calling setResult, so the caller gets RESULT_CANCELED.
        if (!PrefUtils.isNetworkAvailable(this)) {
            PrefUtils.showToast(ExchangeRateActivity.this, getString(R.string.msg_err_openlink));
            finish();
        }
    }
}
