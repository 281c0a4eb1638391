/*
 * Loads URLs into a WebView, adding auth headers only for hosts in three listed domains or their
 * subdomains. isAuthHost normalizes and checks the host, and loadUrlWithAuth chooses loadUrl with
 * or without buildHeaders. Failures are logged to Crashlytics rather than thrown. showThenRun
 * starts a LayoutRunner whose completion calls finish and then the runnable.
 */
package app.feature;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lib.valneria.App;

import app.settings.Servers;

import valneria.helper.cloud.CWCloudManager;
import valneria.ui.widget.LayoutRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * WebView 載入工具類別。
 *   - 網址含特定網域時帶 "X-Money: Bearer {token}" header
 *   - 版面處理完成後再跑 callback
 */
public class WebLoader {

    // ----- HTTP -----

    /**
     * 產生給特定網址用的 HTTP Header。
     */
    public static Map<String, String> buildHeaders() {
        Map<String, String> extraHeaders = new HashMap<>();
        // The token is fetched on every call, so each load uses the current token.
        extraHeaders.put("X-Money", "Bearer " + CWCloudManager.getToken(App.getInstance()));
        extraHeaders.put("agent", "ledger-client");
        return extraHeaders;
    }

    // ----- Layout -----

    /**
     * 結束版面處理後執行 runnable。
     */
    public static void runAfterLayout(LayoutRunner runner, ConstraintLayout layout, Runnable runnable) {
        // finish runs before the runnable, so the runnable sees the finished layout.
        runner.finish(layout);
        runnable.run();
    }

    /**
     * 版面處理完成後再跑 runnable。
     */
    public void showThenRun(Context context, ConstraintLayout layout, Runnable runnable) {
        LayoutRunner runner = new LayoutRunner(context);
        runner.start(layout,
                () -> runAfterLayout(runner, layout, runnable));
    }

    // ----- WebView -----

    /**
     * 對 WebView 執行 loadUrl，特定網域會自動附 HTTP Header。
     */
    public static void loadUrlWithAuth(WebView webView, String url) {
        try {
            if (isAuthHost(url)) {
                webView.loadUrl(url, buildHeaders());
            } else {
                webView.loadUrl(url);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
    }

    public static boolean isAuthHost(String url) {
        String host = Uri.parse(url.replace(Servers.url("https://"), "https://")).getHost();
        if (host == null) return false;
        // Lowercasing with Locale.ROOT avoids locale-specific case rules, such as the Turkish
        // dotless i.
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : new String[]{"ledger-portal.example", "ledger-network.example", "ledger-app.example"}) {
            // Matches the domain itself or a subdomain. A host like "xledger-portal.example" does
            // not match, because the leading dot is required.
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
