/*
 * Exercises the budget screen opened from the home page's report picker. Records are seeded with
 * HomeActivityTest.record, and results are read both from the views and straight from the kind,
 * record and account tables. Static helpers open the screen while checking the started class and
 * request code, read the list rows, tap a kind's row and pick a menu entry by its string resource,
 * fill the name dialog, and read the gauge's title by reflection. The tests cover budget amounts
 * and the gauge, kind editing and deletion, the limits on a family-group member, and a promotion
 * dialog that shows once a month.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import server.MemberStore;
import valneria.helper.MemberHelper;
import valneria.helper.cloud.CWCloudManager;
import valneria.helper.database.DatabaseHelper;
import valneria.utils.DateUtils;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.openbank.AccountEditActivityTest;

/** Budgets and kinds from the home page's report picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BudgetActivityTest {
    Context ctx;
    DatabaseHelper db;
    String today;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(ctx);
        // Records are stamped with today's date in the yyyy/MM/dd form, so they fall in the
        // current period.
        today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // Keeps the backup reminder from covering the screens under test.
        main.lastTime = 1;
        ShadowToast.reset();
    }

    static BudgetActivity openBudget(HomeActivity home) throws Exception {
        home.findViewById(R.id.group_btn_report).performClick();
        AppDriver.idle();
        // Picker cell grid_item6 must start the budget screen for a result with code 5001. The
        // screen is then started by hand, because Robolectric only records the intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.grid_item6).performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BudgetActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5001, started.requestCode);
        return AppDriver.start(started.intent);
    }

    static List<String> rows(BudgetActivity budget) {
        return AppDriver.texts(budget.findViewById(R.id.prelist));
    }

    static String text(BudgetActivity budget, int id) {
        return ((TextView) budget.findViewById(id)).getText().toString();
    }

    /** Taps the kind's row and picks the menu item with that text. */
    static void menu(BudgetActivity budget, String kind, int item) {
        ListView list = budget.findViewById(R.id.prelist);
        for (int i = 0; i < list.getCount(); i++) {
            // Only laid-out children are searched, so the kind's row must be on screen. Otherwise
            // the helper throws, listing the current row texts.
            if (AppDriver.texts(list.getChildAt(i)).contains(kind)) {
                list.performItemClick(list.getChildAt(i), i, i);
                AppDriver.idle();
                AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
                // The menu item is found by its label text, looked up from the string resource,
                // rather than by a fixed position.
                shadowOf(menu).clickOnItem(AppDriver.texts(menu.getListView()).indexOf(budget.getString(item)));
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no row " + kind + " in " + rows(budget));
    }

    /** Types a name into the kind dialog and confirms it. */
    static void name(String text) {
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    static String gauge(BudgetActivity budget) {
        // Reads the wave gauge view's private bottomTitle field by reflection; that field holds
        // the percentage shown.
        return ReflectionHelpers.getField(budget.findViewById(R.id.waveLoadingView), "bottomTitle");
    }

    @Test
    public void budgetsAgainstSpendingMonthBudgetGaugeAndPeriods() throws Exception {
        // Seeds 300 and 100 of spending today in kinds 1 and 2, 5000 of income, and 50 in the
        // previous month, which falls outside the current period.
        HomeActivityTest.record(ctx, today, 1, "300", 1, 1, "lunch");
        HomeActivityTest.record(ctx, today, 1, "100", 2, 4, "bus");
        HomeActivityTest.record(ctx, today, 2, "5000", 1, 1, "pay");
        HomeActivityTest.record(ctx, DateUtils.getMonthDate(ctx, 2, -1), 1, "50", 1, 1, "old");
        BudgetActivity budget = openBudget(HomeActivityTest.startAgreed(ctx));
        // The range label runs from getMonthDate(ctx, 2) to getMonthDate(ctx, 3).
        assertEquals(DateUtils.getMonthDate(ctx, 2) + "~" + DateUtils.getMonthDate(ctx, 3), text(budget, R.id.acc_queryRange));
        List<String> rows = rows(budget);
        assertTrue(rows.toString(), rows.contains(main.outSign + " " + main.currencyName + " 300"));

        // A kind's budget, set with the calculator, raises the month budget to the kinds' sum.
        menu(budget, "飲食", R.string.pre_menu3);
        AccountEditActivityTest.calculate(null, "1000");
        // Setting kind 1's budget stores 1000 in its premoney column.
        assertEquals("1000", DatabaseUtils.stringForQuery(db.getDatabase(), "SELECT premoney FROM kind_table WHERE _id=1", null));
        // The month budget rises to the kinds' sum of 1000. Spending of 300 + 100 = 400 leaves
        // 600, and the gauge shows 600 / 1000 = 60%.
        assertEquals("1,000", text(budget, R.id.input_budget));
        assertEquals("400", text(budget, R.id.budget_expense));
        assertEquals("600", text(budget, R.id.budget_last));
        assertEquals("60%", gauge(budget));

        // The month budget cannot go below the kinds' sum.
        AccountEditActivityTest.calculate(budget.findViewById(R.id.input_budget), "500");
        // 500 is below the kinds' sum, so a toast refuses it and keyBudgetMonth stays at 1000.
        assertEquals(budget.getString(R.string.msg_budget_limit1), ShadowToast.getTextOfLatestToast());
        assertEquals(1000f, PrefUtils.getFloat(ctx, "keyBudgetMonth", 0), 0);
        // Ten billion, beyond int range, is accepted and shown with comma grouping.
        AccountEditActivityTest.calculate(budget.findViewById(R.id.input_budget), "10000000000");
        assertEquals("10,000,000,000", text(budget, R.id.input_budget));
        AccountEditActivityTest.calculate(budget.findViewById(R.id.input_budget), "2000");
        assertEquals("2,000", text(budget, R.id.input_budget));
        // A budget of 2000 leaves 2000 − 400 = 1600, and 1600 / 2000 = 80%.
        assertEquals("1,600", text(budget, R.id.budget_last));
        assertEquals("80%", gauge(budget));
        // A dot typed in a calculator that was then cancelled: the next calculator still takes one.
        for (int open = 0; open < 2; open++) {
            budget.findViewById(R.id.input_budget).performClick();
            AppDriver.idle();
            AlertDialog calc = (AlertDialog) ShadowDialog.getLatestDialog();
            calc.findViewById(R.id.calcDot).performClick();
            calc.findViewById(R.id.calc5).performClick();
            assertEquals("2000.5", ((EditText) calc.findViewById(R.id.panel)).getText().toString());
            calc.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppDriver.idle();
        }

        // The income tab lists income kinds against their income.
        budget.findViewById(R.id.opt_2).performClick();
        AppDriver.idle();
        // Income rows carry the income sign; the 5000 income shows grouped as 5,000.
        assertTrue(rows(budget).toString(), rows(budget).contains(main.inSign + " " + main.currencyName + " 5,000"));
        budget.findViewById(R.id.opt_1).performClick();

        // The previous period opens as a new screen with the earlier dates.
        budget.findViewById(R.id.btn_last_time).performClick();
        IntentForResult before = shadowOf(budget).getNextStartedActivityForResult();
        assertEquals(DateUtils.getMonthDate(ctx, 2, -1), before.intent.getStringExtra("startDate"));
        assertTrue(budget.isFinishing());
        BudgetActivity earlier = AppDriver.start(before.intent);
        assertTrue(rows(earlier).toString(), rows(earlier).contains(main.outSign + " " + main.currencyName + " 50"));
        earlier.findViewById(R.id.btn_next_time).performClick();
        // Next on the earlier screen starts the current period again.
        assertEquals(DateUtils.getMonthDate(ctx, 2), shadowOf(earlier).getNextStartedActivityForResult().intent.getStringExtra("startDate"));
    }

    @Test
    public void kindsAreAddedEditedSortedOpenedAndDeleted() throws Exception {
        HomeActivityTest.record(ctx, today, 1, "300", 1, 1, "lunch");
        HomeActivityTest.record(ctx, today, 1, "100", 2, 4, "bus");
        BudgetActivity budget = openBudget(HomeActivityTest.startAgreed(ctx));

        // The add-kind button opens the name dialog directly. The pre_menu1 item renames kind 1,
        // which is checked in kind_table.
        budget.findViewById(R.id.mBtnKind_pre).performClick();
        name("旅遊");
        assertTrue(rows(budget).contains("旅遊"));
        menu(budget, "飲食", R.string.pre_menu1);
        name("餐飲");
        assertTrue(rows(budget).contains("餐飲"));
        assertEquals("餐飲", DatabaseUtils.stringForQuery(db.getDatabase(), "SELECT kindtext FROM kind_table WHERE _id=1", null));

        // Dragging the last kind onto the first puts it first.
        budget.findViewById(R.id.mBtnSort).performClick();
        AppDriver.idle();
        ListView list = budget.findViewById(R.id.prelist);
        View last = list.getChildAt(list.getChildCount() - 1);
        AccountActivityTest.touch(list, MotionEvent.ACTION_DOWN, 5, last.getTop() + last.getHeight() / 2f);
        AccountActivityTest.touch(list, MotionEvent.ACTION_UP, 5, list.getChildAt(0).getTop() + 5);
        AppDriver.idle();
        assertEquals("旅遊", AppDriver.texts(list.getChildAt(0)).get(0));
        assertEquals("旅遊", DatabaseUtils.stringForQuery(db.getDatabase(), "SELECT kindtext FROM kind_table ORDER BY sort DESC LIMIT 1", null));
        // A second tap leaves sort mode so row taps open the menu again.
        budget.findViewById(R.id.mBtnSort).performClick();

        // pre_menu2 opens the subkinds with request code 3001. pre_menu0 then opens only this
        // kind's records, so lunch shows and bus, which is in kind 2, does not.
        menu(budget, "餐飲", R.string.pre_menu2);
        IntentForResult sub = shadowOf(budget).getNextStartedActivityForResult();
        assertEquals(SubKindActivity.class.getName(), sub.intent.getComponent().getClassName());
        assertEquals(3001, sub.requestCode);
        assertTrue(AppDriver.texts(AppDriver.start(sub.intent).getWindow().getDecorView()).contains(ctx.getString(R.string.db_subkind_breakfast)));
        menu(budget, "餐飲", R.string.pre_menu0);
        IntentForResult records = shadowOf(budget).getNextStartedActivityForResult();
        String shown = AppDriver.texts(AppDriver.start(records.intent).getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("lunch") && !shown.contains("bus"));
        budget.findViewById(R.id.mBtnItem_pre).performClick();
        IntentForResult items = shadowOf(budget).getNextStartedActivityForResult();
        assertEquals(ItemActivity.class.getName(), items.intent.getComponent().getClassName());
        assertTrue(AppDriver.texts(AppDriver.start(items.intent).getWindow().getDecorView()).contains(ctx.getString(R.string.db_item_default)));

        // Deleting names the records it takes, asks twice, then recalculates the balances.
        menu(budget, "交通", R.string.pre_menu4);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(ctx.getString(R.string.dlg_del_kind_msg), "交通", "1"), String.valueOf(shadowOf(first).getMessage()));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(rows(budget).contains("交通"));
        assertEquals(0L, DatabaseUtils.longForQuery(db.getDatabase(), "SELECT COUNT(*) FROM rec_table WHERE i_remark='bus'", null));
        assertEquals("-300", DatabaseUtils.stringForQuery(db.getDatabase(), "SELECT accmoney FROM acc_table WHERE _id=1", null));
    }

    @Test
    public void aFamilyMemberCannotChangeKindsButSetsBudgets() throws Exception {
        // A fresh address for each run keeps registration in the shared member store from clashing
        // with earlier runs.
        String email = "b89-" + System.nanoTime() + "@mail.example";
        MemberStore.register(email, "secret");
        String token = MemberStore.login(email, "secret");
        // Giving the member a family group leads the app to lock categories after home starts. The
        // test waits for isCategoryLocked before opening budgets.
        MemberStore.byToken(token).familyGroup = "family-b89";
        CWCloudManager.saveCredentials(ctx, token, MemberStore.byToken(token).userId);
        HomeActivity home = HomeActivityTest.startAgreed(ctx);
        assertTrue(AppDriver.idleUntil(() -> MemberHelper.isCategoryLocked(ctx), 5000));
        BudgetActivity budget = openBudget(home);
        String refused = ctx.getString(R.string.msg_cannot_modify_category);
        // The edit and add-kind buttons, and the rename, subkind and delete menu items, each
        // answer with the same refusal toast, and the kind stays in the list. Setting a kind's
        // budget with pre_menu3 still works.
        for (int id : new int[]{R.id.mBtnEdit, R.id.mBtnKind_pre}) {
            ShadowToast.reset();
            budget.findViewById(id).performClick();
            AppDriver.idle();
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
        }
        for (int item : new int[]{R.string.pre_menu1, R.string.pre_menu2, R.string.pre_menu4}) {
            ShadowToast.reset();
            menu(budget, "交通", item);
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
        }
        assertTrue(rows(budget).contains("交通"));
        menu(budget, "交通", R.string.pre_menu3);
        AccountEditActivityTest.calculate(null, "800");
        assertEquals("800", DatabaseUtils.stringForQuery(db.getDatabase(), "SELECT premoney FROM kind_table WHERE _id=2", null));
    }

    @Test
    public void aLowBudgetOffersTheBankPageOnceAMonth() throws Exception {
        // A month budget of 500 with 400 spent leaves 100, or 20%, and opening the screen then
        // shows the bank promotion dialog.
        PrefUtils.putFloat(ctx, "keyBudgetMonth", 500f);
        HomeActivityTest.record(ctx, today, 1, "400", 1, 1, "lunch");
        HomeActivity home = HomeActivityTest.startAgreed(ctx);
        BudgetActivity budget = openBudget(home);
        assertEquals("20%", gauge(budget));
        android.app.Dialog ad = ShadowDialog.getLatestDialog();
        // The dialog's OK button closes it and starts the web page screen, whose KEYS_URL ends in
        // the partner page.
        ad.findViewById(R.id.btn_ok).performClick();
        AppDriver.idle();
        assertFalse(ad.isShowing());
        IntentForResult page = shadowOf(budget).getNextStartedActivityForResult();
        assertEquals(WebViewController.class.getName(), page.intent.getComponent().getClassName());
        assertTrue(page.intent.getStringExtra("KEYS_URL").endsWith("www.partner.example/bank-ad"));
        // Opening budgets again in the same month must show no further promotion: any shown dialog
        // other than the first one that has an img_close view fails the check.
        openBudget(home);
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("once a month", d != ad && d.findViewById(R.id.img_close) != null);
        }
    }
}
