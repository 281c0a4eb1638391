/*
 * Drives the achievements and points-store screen through Robolectric, starting it from the home
 * screen's drawer and reading its views, toasts and started activities. The open helper waits
 * until the screen has something to show before returning it. The first test walks the logged-out
 * path: a login prompt, a toast with a started login screen, and the screen finishing when the
 * prompt is declined. It then signs in, credits points through the in-memory member store, and
 * checks the balance and task rows. The second test follows the store web view's links into the
 * achievement list and to the points log.
 */
package valneria.viewcontroller;

import static com.lib.valneria.HomeActivityTest.dialogTitled;
import static com.lib.valneria.HomeActivityTest.drainStarted;
import static com.lib.valneria.HomeActivityTest.openDrawer;
import static com.lib.valneria.HomeActivityTest.startAgreed;
import static com.lib.valneria.HomeActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valneria.viewcontroller.WebViewControllerTest.arrive;
import static valneria.viewcontroller.WebViewControllerTest.links;
import static valneria.viewcontroller.WebViewControllerTest.signIn;
import static valneria.viewcontroller.WebViewControllerTest.tap;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.List;

import app.settings.Servers;
import server.MemberStore;
import valneria.model.DataExpandModel.EAction;

/** The achievements and the points store from the home screen's drawer, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AchieveStoreActivityTest {
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        main.lastTime = 1; // no backup reminder over the screens under test
        ShadowToast.reset();
    }

    /**
     * Shared entry path for both tests. The drawer row must start the screen for a result with
     * request code 700. The screen is returned only after the wait below succeeds, so callers can
     * read its adapter and views at once; a wait longer than 5000 ms fails the test.
     */
    static AchieveStoreActivity open(HomeActivity home, EAction row) throws Exception {
        openDrawer(home);
        IntentForResult r = tapRow(home, row);
        assertEquals(700, r.requestCode);
        AchieveStoreActivity screen = AppDriver.start(r.intent);
        // Either outcome ends the wait: rows in the adapter, or a view mode other than
        // Achievement, which is how the store row opens the screen.
        assertTrue(AppDriver.idleUntil(() -> screen.adapter.getItemCount() > 0 || screen.viewMode != AchieveStoreActivity.ViewMode.Achievement, 5000));
        return screen;
    }

    @Test
    public void achievementsListAndAskForLoginWhereNeeded() throws Exception {
        HomeActivity home = startAgreed(ctx);
        AchieveStoreActivity list = open(home, EAction.Achievement);
        assertNotNull("logged out: asked to log in", dialogTitled("提示訊息"));
        assertTrue(AppDriver.texts(dialogTitled("提示訊息").getWindow().getDecorView()).contains("請登入以挑戰任務拿點數~"));
        drainStarted(home);
        // While logged out, the check button of the first task row shows a toast and starts
        // LoginActivity, and the prompt dialog is still found afterwards.
        list.achievementList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_check).performClick();
        assertEquals("請先登入後才能使用～", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The negative button of the prompt finishes the screen instead of leaving the list open
        // without a login.
        dialogTitled("提示訊息").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue("declining leaves the screen", list.isFinishing());

        String token = signIn("b14-achieve");
        // 1250 points credited on the member store must appear as 1,250, with a comma grouping,
        // once the screen has fetched them; idleUntil lets that fetch run.
        MemberStore.addPoints(MemberStore.byToken(token), 1250);
        AchieveStoreActivity member = open(home, EAction.Achievement);
        assertTrue(AppDriver.idleUntil(() -> "1,250".equals(member.mTvPoint.getText().toString()), 5000));
        assertEquals(View.VISIBLE, member.mTvPoint.getVisibility());
        RecyclerView rows = member.achievementList;
        List<String> texts = AppDriver.texts(rows);
        assertTrue(texts.toString(), texts.containsAll(List.of("綁定手機條碼", "同步手機條碼發票", "0/1", "+10")));

        // Row 0 is the barcode task at 0 of 1, so its button ends the screen with result code 712
        // instead of completing the task.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_check).performClick();
        assertEquals("an unfinished barcode task opens the barcode screen", 712, shadowOf(member).getResultCode());
        assertTrue(member.isFinishing());
    }

    @Test
    public void storeLoadsAndItsLinksLeadToAchievementsAndTheLog() throws Exception {
        // Signing in before home starts means the store opens logged in and loads the mall page
        // directly.
        signIn("b14-store");
        HomeActivity home = startAgreed(ctx);
        AchieveStoreActivity store = open(home, EAction.Store);
        assertEquals("點數商城", store.mTitle.getText().toString());
        WebView web = store.mWebView;
        String mall = Servers.url("https://www.points-portal.example/invoice/mall");
        assertEquals(mall, shadowOf(web).getLastLoadedUrl());
        arrive(web, mall);

        // Tapping the achievements link must make tap return false, while the same screen switches
        // its title and shows the achievement scroll view rather than starting another screen.
        assertFalse(tap(web, links(web).get("成就任務")));
        assertEquals("成就系統", store.mTitle.getText().toString());
        assertEquals(View.VISIBLE, store.mScrollAchieve.getVisibility());
        // The signed-in member's task list fills the adapter with two rows.
        assertTrue(AppDriver.idleUntil(() -> store.adapter.getItemCount() == 2, 5000));

        // With the achievements shown, the right pad button loads the points-log page into the
        // same web view.
        store.findViewById(R.id.right_pad).performClick();
        assertEquals(Servers.url("https://www.points-portal.example/invoice/bouns-log"), shadowOf(web).getLastLoadedUrl());
    }
}
