/*
 * Drives the home screen's shared-book entry twice. Without access, a tap raises a prompt instead
 * of opening the book, and the prompt's positive button opens InAppDescActivity. Then a signed-in
 * member is given a VIP end date one month ahead on the server, and a fresh home screen opens
 * FamilyBookActivity. That screen must load the book's start page, show the privacy note after a
 * second, and handle two page links: one backs the ledger up and reloads the same page, the other
 * sends a share intent carrying the link's invite code.
 */
package valneria.viewcontroller;

import static com.lib.valneria.HomeActivityTest.dialogTitled;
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

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import app.settings.Servers;
import server.BackupHost;
import server.MemberStore;
import valneria.helper.MemberHelper;

/** The shared book from the home screen: the VIP prompt without access; for a member the page, its privacy note and its events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FamilyBookActivityTest {
    /**
     * Application context, assigned in setUp before each test.
     */
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        main.lastTime = 1; // no backup reminder over the screens under test
    }

    @Test
    public void sharedBookNeedsAccessThenOpensAndAnAccountUpdateBacksUp() throws Exception {
        HomeActivity home = startAgreed(ctx);
        // No access yet, so the tap must start nothing and raise the prompt below.
        home.findViewById(R.id.cl_book_share).performClick();
        AppDriver.idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog prompt = dialogTitled("提示");
        assertTrue(AppDriver.texts(prompt.getWindow().getDecorView()).contains("請升級至VIP以解鎖此功能"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The prompt's positive button is what leads to the VIP page.
        assertEquals(InAppDescActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        String token = signIn("b14-family");
        MemberStore.Member member = MemberStore.byToken(token);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        // Writes the end date on the member record held by MemberStore, in the yyyy/MM/dd form, so
        // it lies a month after today.
        member.vipUntil = new SimpleDateFormat("yyyy/MM/dd").format(end.getTime());
        // A fresh launch is needed so the app reads the member state again, now with the new VIP
        // date.
        HomeActivity again = AppDriver.start(AppDriver.launchIntent());
        // Waits up to 5000 ms until the app's own access check turns true; tapping earlier would
        // still raise the prompt.
        assertTrue(AppDriver.idleUntil(() -> MemberHelper.canUseSharedBook(ctx), 5000));
        // Run before the tap so that the intent read next is the one the tap starts and not one
        // left from the launch.
        drainStarted(again);
        again.findViewById(R.id.cl_book_share).performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        FamilyBookActivity book = AppDriver.start(open);
        WebView web = book.mWebView;
        // The expected start page goes through the same Servers.url mapping as the app, so both
        // sides compare the same mapped address.
        String start = Servers.url("https://www.portal.example/family-book/index");
        assertEquals(start, shadowOf(web).getLastLoadedUrl());
        assertEquals("共享帳本", book.mTitle.getText().toString());

        // The privacy note appears on a delay, so the main looper is moved one second forward
        // before looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue("first use shows the privacy note", note.isShowing());
        assertEquals(Servers.url("https://www.ledger.example/post/family"), shadowOf((WebView) note.findViewById(R.id.wbv)).getLastLoadedUrl());
        // The note's button closes it, and the page below is used only after that.
        note.findViewById(R.id.ll_btn).performClick();
        assertFalse(note.isShowing());

        // The web view is set as having reached the start page before its links are read.
        arrive(web, start);
        Map<String, String> links = links(web);
        tap(web, links.get("更新帳本"));
        // The update link is handled in the app: the web view's URL stays at the start page.
        assertEquals("the event page is left", start, web.getUrl());
        // Waits up to 15000 ms for both effects: a backup stored for this member's userId and
        // exactly one reload of the page.
        assertTrue("an account update backs the ledger up", AppDriver.idleUntil(
                () -> BackupHost.lastBackup(member.userId) != null && shadowOf(web).getReloadInvocations() == 1, 15000));

        tap(web, links.get("邀請成員"));
        Intent share = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The invite code is taken from the link itself, so the shared text must carry the same
        // code.
        String code = Uri.parse(links.get("邀請成員")).getQueryParameter("code");
        // The failure message is the shared text itself; the name parameter is checked in its
        // percent-encoded form.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("/valneria-family/invite-member?code=" + code + "&name=%E5%AE%B6%E4%BA%BA"));
    }
}
