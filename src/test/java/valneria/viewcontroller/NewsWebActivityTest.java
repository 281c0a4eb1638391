/*
 * Drives the home screen's top-bar news button under Robolectric and checks what each link of the
 * loaded portal page does. The portal web view's page goes through WebViewControllerTest's arrive,
 * links and tap helpers. The pay-centre link is tapped twice. Before signIn it only raises a toast
 * and starts nothing. After signIn it starts a WebViewController in PayCenter mode, whose URL and
 * X-Money header carry the token signIn returned. An article link is expected to make tap return
 * true and the other links false.
 */
package valneria.viewcontroller;

import static com.lib.valneria.HomeActivityTest.drainStarted;
import static com.lib.valneria.HomeActivityTest.startAgreed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valneria.viewcontroller.WebViewControllerTest.arrive;
import static valneria.viewcontroller.WebViewControllerTest.links;
import static valneria.viewcontroller.WebViewControllerTest.signIn;
import static valneria.viewcontroller.WebViewControllerTest.tap;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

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

import java.net.URL;
import java.util.Map;

import app.settings.Servers;

/** The finance portal from the home screen's top bar: it opens, its pay link asks for login, then opens the pay centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsWebActivityTest {
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        main.lastTime = 1; // no backup reminder over the screens under test
        // Clears toasts left by earlier tests, so getTextOfLatestToast below can only see one
        // raised by this test.
        ShadowToast.reset();
    }

    @Test
    public void portalOpensAndItsPayLinkNeedsLogin() throws Exception {
        HomeActivity home = startAgreed(ctx);
        home.findViewById(R.id.btn_news).performClick();
        // The portal is started for a result, so the intent is taken from the for-result queue;
        // 6001 is the request code the home screen is expected to use.
        IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(6001, open.requestCode);
        NewsWebActivity portal = AppDriver.start(open.intent);
        drainStarted(home);
        WebView web = portal.mWebView;
        assertEquals(Servers.url("https://www.ledger-app.example/portal/"), shadowOf(web).getLastLoadedUrl());
        // arrive is given the URL the portal just loaded, so that links can read that page's
        // anchors as a map from link text to URL; the later taps and the direct fetch use those
        // URLs.
        arrive(web, shadowOf(web).getLastLoadedUrl());
        Map<String, String> links = links(web);

        assertFalse(tap(web, links.get("繳費中心")));
        assertEquals("請先登入後才可使用繳費功能～", ShadowToast.getTextOfLatestToast());
        // The first tap must stop at the toast, so no activity may be queued on the portal yet.
        assertNull("nothing opens before login", shadowOf(portal).getNextStartedActivity());

        // The token signIn returns is the one the pay page must put in its query string and in its
        // bearer header.
        String token = signIn("b14-portal");
        assertFalse(tap(web, links.get("繳費中心")));
        Intent pay = shadowOf(portal).getNextStartedActivity();
        assertEquals(WebViewController.WebMode.PayCenter, pay.getSerializableExtra("KEYS_MODE"));
        WebViewController payPage = AppDriver.start(pay);
        // The pay page's URL is the server's pay address with the token appended as access_token.
        assertEquals(Servers.url("https://www.ledger-app.example/pay?") + "access_token=" + token,
                shadowOf(payPage.mWebView).getLastLoadedUrl());
        assertEquals("the member's pages carry the member's token", "Bearer " + token,
                shadowOf(payPage.mWebView).getLastAdditionalHttpHeaders().get("X-Money"));
        assertTrue(links(payPage.mWebView).containsKey("台電電費 1280 元"));

        String article = links.get("月底前該檢查的三筆支出");
        assertTrue("an article opens in the portal", tap(web, article));
        // Fetches the article URL directly and checks that the served page has that article's
        // heading, so the link is known to point at the right article.
        assertTrue(new String(new URL(article).openStream().readAllBytes(), "UTF-8").contains("<h2>月底前該檢查的三筆支出</h2>"));

        // The points-mall link leaves the portal and starts AchieveStoreActivity.
        assertFalse(tap(web, links.get("點數商城")));
        assertEquals(AchieveStoreActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
    }
}
