/*
 * Drives the app's web page screen, reached from rows in the home screen's drawer, with
 * Robolectric's shadow web view in place of a browser engine. links fetches the page the app asked
 * the web view to load, using the same URL and headers, and maps each anchor's text to its
 * absolute URL. tap offers a URL to the app's WebViewClient and, if the client does not take it,
 * arrive replays the history push and client callbacks a real page load fires. The FAQ test walks
 * forward, back, refresh and an offline start with retry; the pay test checks that a result page
 * becomes one expense record and lowers the first account's balance.
 */
package valneria.viewcontroller;

import static com.lib.valneria.HomeActivityTest.openDrawer;
import static com.lib.valneria.HomeActivityTest.startAgreed;
import static com.lib.valneria.HomeActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.settings.Servers;
import server.MemberStore;
import valneria.helper.cloud.CWCloudManager;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataExpandModel.EAction;

/** Web pages opened from the home screen's drawer: the FAQ (load, history, refresh, offline retry) and the pay centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebViewControllerTest {
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        main.lastTime = 1; // no backup reminder over the screens under test
        // Clears recorded toasts, so getTextOfLatestToast in a test sees only toasts raised during
        // that test.
        ShadowToast.reset();
    }

    /** Signs a new member in on this device, as the login screen leaves it; returns the token. */
    public static String signIn(String name) {
        // The nanoTime suffix makes each email distinct, so calls from several tests in one run
        // never register the same address twice.
        String email = name + "-" + System.nanoTime() + "@mail.example";
        MemberStore.register(email, "secret");
        String token = MemberStore.login(email, "secret");
        // Saving the token and user id through CWCloudManager is what later screens read as the
        // signed-in member; the pay test calls this before opening the drawer.
        CWCloudManager.saveCredentials(RuntimeEnvironment.getApplication(), token, MemberStore.byToken(token).userId);
        return token;
    }

    /** The page at that URL from the stand-in, with the headers the app gave; each link's text mapped to its absolute URL. */
    public static Map<String, String> links(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (headers != null) {
            // The app's own headers are copied onto the request, so the server answers this fetch
            // as it would answer the web view's load.
            headers.forEach(c::setRequestProperty);
        }
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> out = new LinkedHashMap<>();
        // Only anchors written exactly as <a href="...">text</a>, with double quotes and no other
        // attributes or nested tags, are matched. Link text is the key, so a later link with the
        // same text replaces the earlier URL while keeping the earlier position in the
        // LinkedHashMap.
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">([^<]+)</a>").matcher(html);
        while (m.find()) {
            out.put(m.group(2), new URL(new URL(url), m.group(1).replace("&amp;", "&")).toString());
        }
        return out;
    }

    /** The links of the page the app last asked the web view to load. */
    public static Map<String, String> links(WebView web) throws IOException {
        // Reads the last URL and headers the shadow recorded from loadUrl; before any load the URL
        // is null and new URL fails with an IOException.
        return links(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders());
    }

    /** What the web view does when a page arrives: it enters the history, then the client hears of it. */
    public static void arrive(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The history entry is pushed before the callbacks, so web.getUrl() and the back stack
        // already show the new page when the client reacts.
        shadowOf(web).pushEntryToHistory(url);
        client.onPageStarted(web, url, null);
        client.doUpdateVisitedHistory(web, url, false);
        client.onPageFinished(web, url);
    }

    /** The user taps a link: the app's client may take it; else the page loads. True when it loaded. */
    public static boolean tap(WebView web, String url) {
        // The request looks like a user's tap on a top-level link: main frame, with a gesture, not
        // a redirect, a GET with no headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // True from the client means the app took the URL itself, so no page arrives and tap
        // reports false.
        if (shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request)) {
            return false;
        }
        arrive(web, url);
        return true;
    }

    public static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs whatever the activity posted in reply to the back press, so a finish or
        // history step is visible to the caller's next check.
        AppDriver.idle();
    }

    @Test
    public void faqLoadsWalksBackRefreshesAndRetriesOffline() throws Exception {
        HomeActivity home = startAgreed(ctx);
        openDrawer(home);
        IntentForResult faq = tapRow(home, EAction.FAQ);
        // The same intent is started again later for the offline case, so it is kept in faq.
        WebViewController page = AppDriver.start(faq.intent);
        WebView web = page.mWebView;
        String start = Servers.url("https://www.portal.example/faqs/qa-light");
        assertEquals(start, shadowOf(web).getLastLoadedUrl());
        assertEquals(ctx.getString(R.string.web_name_normal), page.mTitle.getText().toString());
        // The shadow only records loadUrl; arrive makes the start page current, giving links
        // something to read and back a first history entry.
        arrive(web, start);

        Map<String, String> questions = links(web);
        // The link map's text is the failure message, so a missing question shows which links the
        // page did have.
        assertTrue(questions.toString(), tap(web, questions.get("如何備份帳本？")));
        assertEquals(questions.get("如何備份帳本？"), web.getUrl());
        // With two entries in the history, back steps the web view back to the start page instead
        // of closing the screen.
        back(page);
        assertEquals("back walks the page history", start, web.getUrl());
        assertFalse(page.isFinishing());
        // The refresh button must call reload exactly once; nothing else is loaded by it.
        page.findViewById(R.id.btn_refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Only the start page is left in the history now, so this back press finishes the
        // activity.
        back(page);
        assertTrue("back with no history leaves the screen", page.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline when the screen is created again
        // from the same intent.
        shadowOf(cm).setActiveNetworkInfo(null);
        page = AppDriver.start(faq.intent);
        assertNull("offline: nothing is loaded", shadowOf(page.mWebView).getLastLoadedUrl());
        assertTrue(AppDriver.texts(page.mContentView).contains(ctx.getString(R.string.web_retry)));
        // The network is restored before retry is tapped; retry must then load the start page and
        // remove the retry layout.
        shadowOf(cm).setActiveNetworkInfo(online);
        page.findViewById(R.id.btn_retry).performClick();
        assertEquals(start, shadowOf(page.mWebView).getLastLoadedUrl());
        assertNull("the retry view is gone", page.findViewById(R.id.layout_web_retry));
    }

    @Test
    public void payResultPageImportsThePaymentAsAnExpense() throws Exception {
        signIn("b14-pay");
        HomeActivity home = startAgreed(ctx);
        openDrawer(home);
        WebViewController page = AppDriver.start(tapRow(home, EAction.Pay).intent);
        assertEquals(ctx.getString(R.string.web_name_pay_center), page.mTitle.getText().toString());
        WebView web = page.mWebView;
        // Replays the pay centre's first load so its links can be read.
        arrive(web, shadowOf(web).getLastLoadedUrl());
        // The balance is captured first, so the checks compare changes rather than absolute
        // amounts.
        double before = cash();

        String bill = links(web).get("台電電費 1280 元");
        assertTrue(tap(web, bill));
        // Joining the kind and sub-kind tables lets the check compare kind names instead of ids.
        Cursor c = new DatabaseHelper(ctx).getDatabase().rawQuery("SELECT r.i_money, r.i_remark, r.i_type, k.kindtext, s.kindstext"
                + " FROM rec_table r JOIN kind_table k ON k._id = r.i_kind JOIN kinds_table s ON s._id = r.i_kinds", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Expected fields in order: amount 1280, remark, type 1, kind name, sub-kind name, joined
        // with "|".
        assertEquals("1280|台電電費|1|Money繳費|電費", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|"
                + c.getString(3) + "|" + c.getString(4));
        c.close();
        // The 0.001 delta allows for double rounding; the balance must drop by exactly the bill's
        // 1280.
        assertEquals(before - 1280, cash(), 0.001);

        // This result URL lacks the bill's fields, so the app shows a parse-error toast and
        // records nothing.
        assertTrue(tap(web, Servers.url("https://www.money.com.tw/pay/result?Amount=356&name=x")));
        assertEquals("發生錯誤，無法解析資料", ShadowToast.getTextOfLatestToast());
        assertEquals("a page without the bill's parts adds nothing", before - 1280, cash(), 0.001);
    }

    static double cash() {
        // Reads the account with the lowest _id, the one the pay test expects to drop by the
        // bill's amount.
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("SELECT accMoney FROM acc_table ORDER BY _id LIMIT 1", null);
        c.moveToFirst();
        double money = c.getDouble(0);
        c.close();
        return money;
    }
}
