/*
 * Runs the cloud account's login screen against MemberStore, with the app built as
 * CWCloudManagerTest.ReturningUserApp. The first test reaches LoginActivity from the home drawer's
 * account header, which starts it for a result with request code 9002. There it registers, and
 * once the result is back on home the header shows the account's name and its points. The other
 * tests start the login screen directly. They check the refusals shown before anything is sent and
 * the server's refusals, each shown exactly once. Every controller in started is destroyed after
 * each test.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.MemberStore;
import valneria.helper.cloud.CWCloudManager;
import valneria.helper.cloud.CWCloudManagerTest;
import valneria.utils.PrefUtils;

/** The cloud account's login screen: register, log in, and what it refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CWCloudManagerTest.ReturningUserApp.class)
public class LoginActivityTest {
    /**
     * Filled by CWCloudManagerTest.startHome, which is given this list, and emptied of screens in
     * destroyScreens.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    /** A tap as a user makes it, past the double-tap guard (PrefUtils, on the wall clock) of the last one. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // The double-tap guard runs on the wall clock, which looper idling does not move, so the
        // thread really sleeps past it. Then one second of looper time lets the tap's work run.
        Thread.sleep(PrefUtils.DOUBLE_CLICK_MS + 50);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * again is the repeat-password field; the login-only cases pass "" for it.
     */
    private static void fill(LoginActivity login, String email, String password, String again) {
        ((EditText) login.findViewById(R.id.edit_account)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        ((EditText) login.findViewById(R.id.edit_password_again)).setText(again);
    }

    @Test
    public void registerThenLoginShowsTheAccountWithItsPointsOnHome() throws Exception {
        ActivityController<HomeActivity> homeController = CWCloudManagerTest.startHome(started);
        HomeActivity home = homeController.get();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        AppDriver.idle();
        tap(home, R.id.menu_topbar);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(9002, request.requestCode);
        // Home is paused and stopped while the login screen is in front, as on a device.
        homeController.pause().stop();
        LoginActivity login = AppDriver.start(request.intent);

        // Moves the form to registration before it is filled.
        tap(login, R.id.text_bottom_func);
        fill(login, "amy@example.com", "Secret12", "Secret12");
        login.mCheckTerms.setChecked(true);
        tap(login, R.id.btn_normal);
        assertTrue(AppDriver.idleUntil(login::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(CWCloudManager.isLoggedIn(login));

        // Points are added on the server after login, so the 120 on home has to come from a fresh
        // fetch once home resumes.
        MemberStore.addPoints(MemberStore.byEmail("amy@example.com"), 120);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        homeController.restart().resume();
        View account = home.findViewById(R.id.menu_topbar);
        // List.contains matches whole texts, so the header needs one text exactly "120".
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(account).contains("120"), 15000));
        // Expects a text exactly "amy", the part of the email before the @; the failure message
        // lists all texts.
        assertTrue(AppDriver.texts(account).toString(), AppDriver.texts(account).contains("amy"));
    }

    @Test
    public void registerRefusesABadEmailMismatchedOrWeakPasswordAndUncheckedTerms() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LoginActivity login = AppDriver.start(new Intent(ctx, LoginActivity.class));
        tap(login, R.id.text_bottom_func);
        login.mCheckTerms.setChecked(true);
        // Each row is email, password, repeat and the expected toast: an email with no dot after
        // the @, passwords that differ, and a password with no capital letter.
        String[][] cases = {
                {"zoe@example", "Secret12", "Secret12", ctx.getString(R.string.cwc_email_format_invalid)},
                {"zoe@example.com", "Secret12", "Secret13", ctx.getString(R.string.cwc_pass_double_check)},
                {"zoe@example.com", "secret12", "secret12", ctx.getString(R.string.cwc_pass_invalid)},
        };
        for (String[] c : cases) {
            fill(login, c[0], c[1], c[2]);
            tap(login, R.id.btn_normal);
            assertEquals(c[0] + " " + c[1], c[3], ShadowToast.getTextOfLatestToast());
        }
        // Valid data with the terms box unchecked is also refused, and no account was created on
        // the server by any case.
        login.mCheckTerms.setChecked(false);
        fill(login, "zoe@example.com", "Secret12", "Secret12");
        tap(login, R.id.btn_normal);
        assertEquals(ctx.getString(R.string.login_terms_check), ShadowToast.getTextOfLatestToast());
        assertNull(MemberStore.byEmail("zoe@example.com"));
    }

    /** Taps the button and waits for the toast it brings; true when it brought exactly one. */
    private static boolean tapForOneToast(LoginActivity login) throws InterruptedException {
        // Counts toasts first, waits up to 15000 ms for a new one, then idles one more second with
        // a condition that never holds, so a second toast has time to appear. The result is true
        // only if the count rose by exactly one.
        int before = ShadowToast.shownToastCount();
        tap(login, R.id.btn_normal);
        boolean shown = AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > before, 15000);
        AppDriver.idleUntil(() -> false, 1000);
        return shown && ShadowToast.shownToastCount() == before + 1;
    }

    @Test
    public void theServersRefusalShowsItsMessageOnce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MemberStore.register("fay@example.com", "Secret12");
        LoginActivity login = AppDriver.start(new Intent(ctx, LoginActivity.class));
        login.mCheckTerms.setChecked(true);

        // A wrong password for an existing account, in the login form with an empty repeat field.
        fill(login, "fay@example.com", "Wrong999", "");
        assertTrue(tapForOneToast(login));
        assertEquals("login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(CWCloudManager.isLoggedIn(ctx));

        // Switches to registration and tries the same email, which the server refuses because it
        // is taken.
        tap(login, R.id.text_bottom_func);
        fill(login, "fay@example.com", "Other123", "Other123");
        assertTrue(tapForOneToast(login));
        assertEquals("Email already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(CWCloudManager.isLoggedIn(ctx));
    }
}
