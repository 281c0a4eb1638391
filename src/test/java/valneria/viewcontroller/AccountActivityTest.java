/*
 * Tests AccountActivity as opened from home's account button, using accounts and records written
 * straight through DatabaseHelper. Account rows are looked up by title in acc_table. Helpers such
 * as openAccounts, menu, rows and touch are public static so other tests can drive the same
 * screen. setUp creates a fresh helper on the application, sets main.lastTime and clears toasts
 * before each test.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.HomeActivityTest;
import com.lib.valneria.R;
import com.lib.valneria.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.MemberStore;
import valneria.helper.MemberHelper;
import valneria.helper.cloud.CWCloudManager;
import valneria.helper.database.DatabaseHelper;
import valneria.utils.DateUtils;

/** The account screen from the home page's account button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountActivityTest {
    Context ctx;
    DatabaseHelper db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(ctx);
        main.lastTime = 1;
        ShadowToast.reset();
    }

    public static HomeActivity startHome() throws Exception {
        return HomeActivityTest.startAgreed(RuntimeEnvironment.getApplication());
    }

    public static AccountActivity openAccounts(HomeActivity home) throws Exception {
        home.findViewById(R.id.mainBtnAccount).performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is pinned exactly as home starts the account screen.
        assertEquals(6001, started.requestCode);
        return AppDriver.start(started.intent);
    }

    int account(String title) {
        // Returns the _id of the first acc_table row with that title and throws when none exists;
        // the tests rely on a "現金" row being present without inserting one.
        return (int) DatabaseUtils.longForQuery(db.getDatabase(), "SELECT _id FROM acc_table WHERE acctext=?", new String[]{title});
    }

    String column(String title, String column) {
        // Only the title is bound as a parameter; the column name is pasted into the SQL, so it
        // must be a real column.
        return DatabaseUtils.stringForQuery(db.getDatabase(), "SELECT " + column + " FROM acc_table WHERE acctext=?", new String[]{title});
    }

    /**
     * Type 1 inserts an expense and any other type an income, both dated today. The tests pass
     * rev1 "1" for the transfer rows, which the transfer list then shows, and "0" for the rest.
     */
    void record(int type, String money, int account, String rev1, String remark) {
        String today = DateUtils.getDateString(0);
        if (type == 1) {
            db.insertExpense(money, today, "1", "1", "" + account, remark, "1", today, "", "", "", "", rev1, "1", "", "", "");
        } else {
            db.insertIncome(money, today, "1", "1", "" + account, remark, "1", today, "", "", "", "", rev1, "1");
        }
    }

    /** Taps the row of that title and picks the menu item with that text. */
    public static void menu(AccountActivity acc, String title, String item) {
        ListView list = acc.accListView;
        for (int i = 0; i < acc.accounts.size(); i++) {
            if (acc.accounts.get(i).Title.equals(title)) {
                // The clicked child index is the adapter index minus the first visible position,
                // so the row must be on screen or getChildAt returns null.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                AppDriver.idle();
                AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
                List<String> items = AppDriver.texts(menu.getListView());
                assertTrue(items.toString(), items.contains(item));
                // Fails before clicking when the menu lacks the item, printing the items that were
                // offered.
                shadowOf(menu).clickOnItem(items.indexOf(item));
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    public static List<String> rows(AccountActivity acc) {
        return AppDriver.texts(acc.accListView);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event whose down time and event time are both now; it is recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void listShowsTotalsRecalculatesAllAndSortsByDrag() throws Exception {
        db.insertAccount("銀行", "1", "", "m3", "1000", "", null);
        db.insertAccount("信用卡", "1", "", "m11", "-300", "", null);
        record(1, "200", account("銀行"), "0", "rent");
        AccountActivity acc = openAccounts(startHome());
        // Before recalculation, totals use the stored balances: 1000 - 300 = 700 overall, 1000 in
        // assets, 300 in debt; the 200 expense is not yet applied.
        assertEquals("NT$700", text(acc, R.id.totalAcc));
        assertEquals("NT$1,000", text(acc, R.id.totalAssest));
        assertEquals("NT$300", text(acc, R.id.totalDept));
        List<String> rows = rows(acc);
        assertTrue(rows.toString(), rows.indexOf("現金") < rows.indexOf("銀行") && rows.indexOf("銀行") < rows.indexOf("信用卡"));

        // Recalculate all: balances from the records; the list keeps the screen's adapter.
        acc.findViewById(R.id.mBtnRecalc_acc).performClick();
        AppDriver.idle();
        // Recalculating applies the records: the bank balance becomes 1000 - 200 = 800, and the
        // total becomes 800 - 300 = 500.
        assertEquals("800", column("銀行", "accmoney"));
        assertEquals("NT$500", text(acc, R.id.totalAcc));
        assertTrue(rows(acc).contains("NT$ 800"));

        // Sort mode shows the handles; dragging the last row onto the first puts it first.
        acc.findViewById(R.id.mBtnSort).performClick();
        AppDriver.idle();
        ListView list = acc.accListView;
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.layoutBtnSort).getVisibility());
        View last = list.getChildAt(2);
        // Presses at x = 5 in the middle of the third row, moves to just inside the first row, and
        // releases there.
        touch(list, MotionEvent.ACTION_DOWN, 5, last.getTop() + last.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, 5, list.getChildAt(0).getTop() + 5);
        touch(list, MotionEvent.ACTION_UP, 5, list.getChildAt(0).getTop() + 5);
        AppDriver.idle();
        rows = rows(acc);
        assertTrue(rows.toString(), rows.indexOf("信用卡") < rows.indexOf("現金") && rows.indexOf("現金") < rows.indexOf("銀行"));
        // The dragged row gets the highest accsort, so the list is expected in descending accsort
        // order.
        assertEquals("信用卡", DatabaseUtils.stringForQuery(db.getDatabase(),
                "SELECT acctext FROM acc_table ORDER BY accsort DESC LIMIT 1", null));
    }

    @Test
    public void hidingAnAccountNeedsVipAndShowingItDoesNot() throws Exception {
        db.insertAccount("銀行", "1", "", "m3", "1000", "", null);
        HomeActivity home = startHome();
        AccountActivity acc = openAccounts(home);
        menu(acc, "銀行", acc.getString(R.string.acc_hide));
        // Without VIP, hiding shows the upgrade message and leaves accsort non-negative.
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("請升級至VIP以解鎖此功能"));
        assertFalse(column("銀行", "accsort").startsWith("-"));

        // The address is made unique per run with nanoTime so register never collides with an
        // earlier member.
        String email = "b89-" + System.nanoTime() + "@mail.example";
        MemberStore.register(email, "secret");
        String token = MemberStore.login(email, "secret");
        MemberStore.byToken(token).vipUntil = "2099/12/31";
        // With credentials saved, the new home loads the membership, and the test waits up to 5 s
        // for isVip before reopening accounts.
        CWCloudManager.saveCredentials(ctx, token, MemberStore.byToken(token).userId);
        home = startHome();
        assertTrue(AppDriver.idleUntil(MemberHelper::isVip, 5000));
        acc = openAccounts(home);
        menu(acc, "銀行", acc.getString(R.string.acc_hide));
        // A hidden account's accsort is set to -1, and it is left out of the list and the totals,
        // which drop to NT$0 here.
        assertEquals("-1", column("銀行", "accsort"));
        assertFalse(rows(acc).contains("銀行"));
        assertEquals("NT$0", text(acc, R.id.totalAcc));

        // Edit mode lists hidden accounts, greyed, and offers to show them again.
        acc.findViewById(R.id.mBtnEdit).performClick();
        AppDriver.idle();
        assertTrue(rows(acc).contains("銀行"));
        menu(acc, "銀行", acc.getString(R.string.acc_show));
        assertFalse(column("銀行", "accsort").startsWith("-"));
    }

    /** Confirms RecordActivity's search dialog (the account's screens open on it) and returns the list's texts. */
    static String searched(RecordActivity list) {
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.rec_search), String.valueOf(shadowOf(search).getTitle()));
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Returns every text in the window after the search is confirmed, joined into one string
        // for contains checks.
        return AppDriver.texts(list.getWindow().getDecorView()).toString();
    }

    @Test
    public void accountRecordsAndTransfersOpenFromTheList() throws Exception {
        db.insertAccount("銀行", "1", "", "m3", "1000", "", null);
        // "to bank" and "from cash" carry rev1 "1" as the two halves of a transfer; rent and snack
        // are plain expenses on the bank and cash.
        record(1, "200", account("銀行"), "0", "rent");
        record(1, "50", account("現金"), "0", "snack");
        record(1, "300", account("現金"), "1", "to bank");
        record(2, "300", account("銀行"), "1", "from cash");
        AccountActivity acc = openAccounts(startHome());

        menu(acc, "銀行", acc.getString(R.string.acc_detail));
        IntentForResult detail = shadowOf(acc).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(2001, detail.requestCode);
        String shown = searched(AppDriver.start(detail.intent));
        // The bank's detail lists only its own rows: rent, not the cash account's snack.
        assertTrue(shown, shown.contains("rent") && !shown.contains("snack"));

        acc.findViewById(R.id.mBtnTransDetail_acc).performClick();
        IntentForResult transfers = shadowOf(acc).getNextStartedActivityForResult();
        assertEquals(2001, transfers.requestCode);
        shown = searched(AppDriver.start(transfers.intent));
        assertTrue(shown, shown.contains("to bank") && shown.contains("from cash") && !shown.contains("rent"));

        acc.findViewById(R.id.mBtnTrans_acc).performClick();
        IntentForResult transfer = shadowOf(acc).getNextStartedActivityForResult();
        assertEquals(ExpenseManagerActivity.class.getName(), transfer.intent.getComponent().getClassName());
        // The transfer screen is pinned to modeType 3 and request code 131, exactly as the button
        // starts it.
        assertEquals(3, transfer.intent.getIntExtra("modeType", 0));
        assertEquals(131, transfer.requestCode);
    }
}
