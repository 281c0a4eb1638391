/*
 * Checks the record list that the home page's report rows open. Most tests write records straight
 * into the database with addRecord, which also moves the account's balance the way the add screen
 * does. They then open RecordActivity by tapping a report row and read the header texts and the
 * list rows through text and rows. The interaction helpers fling, press, choose and longPressRow
 * each run the main looper after acting, so the next assertion sees the outcome. Settings are
 * wiped before and after every test because main keeps them in statics. Period bounds come from
 * DateUtils.getMonthDate with type 2 for a period's first day and 3 for its last.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.lib.valneria.AppDriver;
import com.lib.valneria.R;
import com.lib.valneria.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import valneria.helper.database.DBMethod;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataAccount;
import valneria.utils.DateUtils;
import valneria.utils.DecimalUtils;

/**
 * The record list (明細查詢) as the home page's report rows open it: a period's records with their count and
 * signed total, swiping between periods, searching and sorting, and a row's edit, map and delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordActivityTest {
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a record as ExpenseFragment does (the account's balance, then the row); type 1 expense, 2 income. */
    static void addRecord(int account, int type, String money, String date, int kind, int subKind, int item,
                          String remark, String gps, String invoice) {
        // The balance is changed first, from its current value: an expense subtracts and an income
        // adds. For example, a 3500 income then a 1200 expense on an empty account leaves 2300.
        DatabaseHelper db = new DatabaseHelper(ctx());
        String balance = balance(account);
        db.updateField("acc_table", account, "accMoney",
                type == 1 ? DecimalUtils.subtract2(balance, money) : DecimalUtils.add2(balance, money));
        // DatabaseHelper's insert methods take their numbers as strings.
        String k = Integer.toString(kind), ks = Integer.toString(subKind), acc = Integer.toString(account);
        if (type == 1) {
            // The expense insert takes three more trailing fields than the income insert;
            // everything else is passed in the same order.
            db.insertExpense(money, date, k, ks, acc, remark, Integer.toString(item), DateUtils.getDateString(1), "",
                    invoice, gps, "", "0", "1", "", "", "");
        } else {
            db.insertIncome(money, date, k, ks, acc, remark, Integer.toString(item), DateUtils.getDateString(1), "",
                    invoice, gps, "", "0", "1");
        }
        db.close();
    }

    static void addRecord(int type, String money, String date, int kind, int subKind, String remark) {
        // Shortcut for account 1, item 1, with no location and no invoice.
        addRecord(1, type, money, date, kind, subKind, 1, remark, "", "");
    }

    static String balance(int account) {
        // Includes hidden accounts, so the balance of any account id can be read; an id with no
        // account fails the test.
        for (DataAccount a : new DBMethod().getAccountsWithHidden(ctx(), true)) {
            if (a.ID == account) {
                return a.Money;
            }
        }
        throw new AssertionError("no account " + account);
    }

    static String month(int type, int offset) {
        // Type 2 gives the period's first day and type 3 its last, as the list header
        // "區間：start~end" shows; offset moves by whole periods, with −1 for the one before.
        return DateUtils.getMonthDate(ctx(), type, offset);
    }

    /** Starts the app from the launcher and taps the home page's report row with this title. */
    static RecordActivity openReportRow(String title) throws Exception {
        return tapReportRow(AppDriver.start(AppDriver.launchIntent()), title);
    }

    static RecordActivity tapReportRow(Activity home, String title) throws Exception {
        // Only the RecyclerView's attached children are searched, so the row must be on screen.
        // The first row whose texts contain the title is clicked, and the activity it starts is
        // returned.
        RecyclerView list = home.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.texts(row).contains(title)) {
                row.performClick();
                return AppDriver.next(home);
            }
        }
        throw new AssertionError("no report row " + title + " in " + AppDriver.texts(list));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each row as "name money", in list order. */
    static List<String> rows(Activity a, int listId, int nameId, int moneyId) {
        ListView list = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so every adapter row is
            // read, including rows scrolled off screen.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(nameId)).getText() + " " + ((TextView) row.findViewById(moneyId)).getText());
        }
        return out;
    }

    static List<String> rows(Activity a) {
        return rows(a, R.id.reclist, R.id.fName, R.id.fMoney);
    }

    /** A horizontal fling over a view, as a finger makes it; dx < 0 is right to left. */
    static void fling(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at x 500 for a leftward fling and at 100 for a rightward one, so both
        // end inside the view. For dx 400 it passes 200, 300, 400 and 500 at 10 ms steps and lifts
        // at 500 after 50 ms.
        float x = dx < 0 ? 500 : 100, y = 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppDriver.idle();
    }

    static AlertDialog latestAlert() {
        // Runs the looper first, so a dialog opened by the preceding click is already the latest
        // one.
        AppDriver.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    /** Picks an entry of the latest single-choice menu. */
    static void choose(int index) {
        shadowOf(latestAlert()).clickOnItem(index);
        AppDriver.idle();
    }

    static void longPressRow(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // Calls the long-click listener directly, passing the child at this index as the row; this
        // index matches the position only while the list is scrolled to the top.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        AppDriver.idle();
    }

    /** Settings as a fresh install has them (main's statics outlive a test). */
    static void freshSettings() {
        // Clearing the preferences alone would leave main's statics as they were, so they are
        // reloaded from the now empty preferences.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().clear().commit();
        main.loadSettings(ctx());
    }

    /**
     * Runs both before and after each test, so this class neither inherits nor leaves changed
     * settings.
     */
    @Before
    @After
    public void resetSettings() {
        freshSettings();
    }

    @Test
    public void monthRowListsCountAndSignedTotalAndSwipesToTheMonthBefore() throws Exception {
        // Two records fall on this month's first and last day and one on last month's last day;
        // the month total is then 3500 − 1200 = 2300.
        addRecord(1, "1200", month(2, 0), 1, 2, "lunch");
        addRecord(2, "3500", month(3, 0), 1, 1, "pay");
        addRecord(1, "80", month(3, -1), 2, 4, "bus");

        RecordActivity list = openReportRow("本月");
        // The first opening shows a hint toast and sets keyAlert1, which is expected to keep the
        // hint from showing a second time.
        assertEquals("長按一筆記錄可以編輯、看地圖或刪除", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx()).getBoolean("keyAlert1", false));
        assertEquals("區間：" + month(2, 0) + "~" + month(3, 0), text(list, R.id.queryRange));
        assertEquals("筆數：2", text(list, R.id.totalCount));
        assertEquals("合計：NT$ 2,300", text(list, R.id.totalRec));
        // Newest date first: the income dated at the month's end comes before the expense on its
        // first day.
        assertEquals(Arrays.asList("現金 ,pay + NT$ 3,500", "現金 ,lunch - NT$ 1,200"), rows(list));

        // A left-to-right fling (dx > 0) opens the previous month and finishes the current list;
        // only the 80 expense remains, so the total is −80.
        fling(list.findViewById(R.id.reclist), 400);
        RecordActivity before = AppDriver.next(list);
        assertTrue(list.isFinishing());
        assertEquals("區間：" + month(2, -1) + "~" + month(3, -1), text(before, R.id.queryRange));
        assertEquals("筆數：1", text(before, R.id.totalCount));
        assertEquals("合計：NT$ -80", text(before, R.id.totalRec));
    }

    /**
     * Each report row's next period, with weeks from Monday and months from the 25th: the periods
     * RecordActivity's swipe asks of DateUtils are the ones a user of those settings expects. An empty period
     * shows the empty image, which opens the add screen on the period's first day.
     */
    @Test
    public void eachReportRowSwipesToItsNextPeriodAndAnEmptyOneOffersToAdd() throws Exception {
        // Weeks start on Monday and months on the 25th, so each expected next period below is
        // worked out by hand with those rules.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit()
                .putString("keyMonthStart", "25").putBoolean("keyStartMonday", true).commit();
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DAY_OF_MONTH, 1);
        Calendar week = (Calendar) today.clone();
        // (DAY_OF_WEEK − MONDAY + 7) % 7 is the number of days since Monday, and seven minus that
        // reaches the next Monday. On a Wednesday it is (4 − 2 + 7) % 7 = 2, so the date moves 5
        // days; on a Monday it moves a full 7.
        week.add(Calendar.DAY_OF_MONTH, 7 - (today.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7);
        Calendar month = (Calendar) today.clone();
        // The current month period starts on the latest 25th not after today, and the next period
        // starts one month later. For example, the 10th goes back to the previous month's 25th and
        // then forward to this month's 25th, while the 26th goes to next month's 25th.
        if (today.get(Calendar.DAY_OF_MONTH) < 25) {
            month.add(Calendar.MONTH, -1);
        }
        month.set(Calendar.DAY_OF_MONTH, 25);
        month.add(Calendar.MONTH, 1);
        Calendar year = (Calendar) today.clone();
        // The year period starts on the year's 25th day; the next one is this year's if today is
        // still before it, otherwise next year's.
        year.set(Calendar.DAY_OF_YEAR, 25);
        year.add(Calendar.YEAR, today.before(year) ? 0 : 1);

        Activity home = AppDriver.start(AppDriver.launchIntent());
        // Each entry is the row title and its next period's first and last day; plus gives the
        // last day as the day before the following start.
        String[][] rows = {{"本日", f.format(day.getTime()), f.format(day.getTime())},
                {"本週", f.format(week.getTime()), plus(week, Calendar.DAY_OF_MONTH, 7)},
                {"本月", f.format(month.getTime()), plus(month, Calendar.MONTH, 1)},
                {"本年", f.format(year.getTime()), plus(year, Calendar.YEAR, 1)}};
        RecordActivity next = null;
        for (String[] row : rows) {
            RecordActivity list = tapReportRow(home, row[0]);
            // A right-to-left fling (dx < 0) moves to the next period.
            fling(list.findViewById(R.id.reclist), -400);
            next = AppDriver.next(list);
            assertEquals(row[0], "區間：" + row[1] + "~" + row[2], text(next, R.id.queryRange));
        }

        // The last period checked, next year's, has no records, so it shows the empty picture and
        // the 查無記錄 toast.
        assertEquals(View.VISIBLE, next.findViewById(R.id.img_empty).getVisibility());
        assertEquals("查無記錄", ShadowToast.getTextOfLatestToast());
        next.findViewById(R.id.img_empty).performClick();
        Intent add = shadowOf(next).getNextStartedActivity();
        assertEquals(ExpenseManagerActivity.class.getName(), add.getComponent().getClassName());
        // The add screen is asked to open on that period's first day.
        assertEquals(rows[3][1], add.getStringExtra("exdate"));
    }

    static String day(String date, int days) {
        // Shifts a yyyy/MM/dd date by a number of days through DateUtils.
        return DateUtils.formatDate(DateUtils.addDays(date, days));
    }

    static void select(Spinner spinner, String entry) {
        // Matches an entry by its text and selects it; a missing entry fails the test rather than
        // leaving the spinner unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + entry);
    }

    /** The search dialog's kind, account, dates, remark and invoice; the remark search; the sorts; a sub-kind. */
    @Test
    public void searchesByKindAccountDatesRemarkInvoiceAndSubKindAndSortsByDateOrAmount() throws Exception {
        // The new account becomes account 2, which the coffee record below uses and which the list
        // names 銀行.
        new DatabaseHelper(ctx()).insertAccount("銀行", "1", "", "m2", "1000", "", "");
        String start = month(2, 0), end = month(3, 0), before = month(2, -1);
        // Four records fall in this month, from its first day to its last, while the 450 record
        // falls on the previous month's first day and only enters the list once the search widens
        // the dates.
        addRecord(1, 1, "80", start, 2, 4, 1, "bus", "", "");
        addRecord(1, 2, "3500", day(start, 1), 1, 1, 1, "pay", "", "");
        addRecord(2, 1, "300", day(end, -1), 1, 1, 1, "coffee", "", "");
        addRecord(1, 1, "1200", end, 1, 2, 1, "lunch with Amy", "", "AB12345678,1234");
        addRecord(1, 1, "450", before, 1, 3, 1, "dinner with Amy", "", "");
        RecordActivity list = openReportRow("本月");

        list.findViewById(R.id.mBtnSort).performClick();
        // Entry 2 sorts by amount, largest first (3500, 1200, 300, 80), and entry 3 puts the
        // smallest first.
        choose(2);
        assertEquals(Arrays.asList("現金 ,pay + NT$ 3,500", "現金 ,lunch with Amy - NT$ 1,200", "銀行 ,coffee - NT$ 300",
                "現金 ,bus - NT$ 80"), rows(list));
        list.findViewById(R.id.mBtnSort).performClick();
        choose(3);
        assertEquals("現金 ,bus - NT$ 80", rows(list).get(0));
        list.findViewById(R.id.mBtnSort).performClick();
        // Entry 1 sorts by date, oldest first: the first day, the second day, the day before the
        // end, then the last day.
        choose(1);
        assertEquals(Arrays.asList("現金 ,bus - NT$ 80", "現金 ,pay + NT$ 3,500", "銀行 ,coffee - NT$ 300",
                "現金 ,lunch with Amy - NT$ 1,200"), rows(list));

        list.findViewById(R.id.mBtnSearch_rec).performClick();
        AlertDialog search = latestAlert();
        select(search.findViewById(R.id.oKind), "飲食");
        select(search.findViewById(R.id.oAccount), "現金");
        ((EditText) search.findViewById(R.id.oRemark)).setText("Amy");
        search.findViewById(R.id.s_startDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.setTime(DateUtils.parseDate(before));
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        // The start date is moved back to the previous month's first day, so the 450 record comes
        // into range.
        press(picker, DatePickerDialog.BUTTON_POSITIVE);
        press(search, AlertDialog.BUTTON_POSITIVE);
        assertEquals("區間：" + before + "~" + end, text(list, R.id.queryRange));
        assertEquals("條件：分類:飲食 帳戶:現金 備註:Amy ", text(list, R.id.queryStr));
        assertEquals(Arrays.asList("現金 ,dinner with Amy - NT$ 450", "現金 ,lunch with Amy - NT$ 1,200"), rows(list));
        // Only the two expenses of kind 飲食 in 現金 whose remark contains the search text match,
        // giving −450 − 1200 = −1650.
        assertEquals("合計：NT$ -1,650", text(list, R.id.totalRec));

        list.findViewById(R.id.mBtnSearch_rec).performClick();
        search = latestAlert();
        ((EditText) search.findViewById(R.id.oRemark)).setText("");
        ((EditText) search.findViewById(R.id.oInvoice)).setText("999 678");
        press(search, AlertDialog.BUTTON_POSITIVE);
        // The lunch row matches; its invoice contains 678 but not 999.
        assertEquals(Arrays.asList("現金 ,lunch with Amy - NT$ 1,200"), rows(list));

        list.findViewById(R.id.mBtnQuery_rec).performClick();
        AlertDialog memo = latestAlert();
        ((EditText) memo.findViewById(R.id.input)).setText("bus");
        press(memo, AlertDialog.BUTTON_POSITIVE);
        // The quick remark query leaves only the remark condition in the header, replacing the
        // search dialog's kind and account.
        assertEquals("條件：備註:bus ", text(list, R.id.queryStr));
        assertEquals(Arrays.asList("現金 ,bus - NT$ 80"), rows(list));

        // a record added from the empty list's picture comes back to the same search
        list.findViewById(R.id.mBtnQuery_rec).performClick();
        memo = latestAlert();
        ((EditText) memo.findViewById(R.id.input)).setText("zzz");
        press(memo, AlertDialog.BUTTON_POSITIVE);
        list.findViewById(R.id.img_empty).performClick();
        // The add screen is not started; its OK result is handed straight back to check that the
        // list keeps its search afterwards.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        AppDriver.idle();
        assertEquals("條件：備註:zzz ", text(list, R.id.queryStr));

        // PieChartActivity's sub-kind rows: expense sub-kind 1 (breakfast), not income sub-kind 1 (salary).
        RecordActivity subKind = AppDriver.start(new Intent(ctx(), RecordActivity.class).putExtra("type", 1)
                .putExtra("kinds", "1").putExtra("startDate", before).putExtra("endDate", end).putExtra("wedget", 1));
        assertEquals(Arrays.asList("銀行 ,coffee - NT$ 300"), rows(subKind));
    }

    /**
     * Transfers stay out of the period lists; AccountActivity's transfer list (no dates: the search dialog
     * comes first) shows them, and a tap on one only explains that it is edited as a transfer.
     */
    @Test
    public void transfersAreListedOnlyOnAskingAndAreNotEditedHere() throws Exception {
        DatabaseHelper db = new DatabaseHelper(ctx());
        db.insertAccount("銀行", "1", "", "m2", "0", "", "");
        String today = DateUtils.getDateString(0), now = DateUtils.getDateString(1);
        // A transfer is stored as an expense on account 1 and an income on account 2 with the same
        // amount, date and remark; the period list must show only the bus expense.
        db.insertExpense("500", today, "3", "5", "1", "to bank", "1", now, "", "", "", "", "1", "1", "", "", "");
        db.insertIncome("500", today, "2", "2", "2", "to bank", "1", now, "", "", "", "", "1", "1");
        addRecord(1, "80", today, 2, 4, "bus");
        RecordActivity month = openReportRow("本月");
        assertEquals(Arrays.asList("現金 ,bus - NT$ 80"), rows(month));

        RecordActivity trans = AppDriver.start(new Intent(ctx(), RecordActivity.class).putExtra("trans", "1").putExtra("wedget", 1));
        // The transfer list opens with its search dialog, which is accepted at once; the two rows
        // are the transfer's out and in halves.
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("筆數：2", text(trans, R.id.totalCount));
        ListView rows = trans.findViewById(R.id.reclist);
        assertEquals("轉出", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.fKind)).getText());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Tapping a transfer row only shows this message, with the remark in it, and starts no
        // editor.
        assertEquals("這是轉帳記錄（to bank），請由轉帳重新記錄，不能在此編輯。", shadowOf(latestAlert()).getMessage());
        assertEquals(null, shadowOf(trans).getNextStartedActivity());

        // The widget's button opens the list with no extras: cancelling that first search closes it.
        RecordActivity widget = AppDriver.start(new Intent(ctx(), RecordActivity.class));
        // Cancelling the first search closes the list, since no period has been chosen yet.
        press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(widget.isFinishing());
    }

    /**
     * A row's edit (through the add screen in edit mode), map and delete; after the edit and the delete the
     * total keeps its thousands separators, and the delete gives the account its money back.
     */
    @Test
    public void rowEditsInTheEditorShowsItsPlaceAndDeletesWithItsBalanceUndone() throws Exception {
        addRecord(1, 2, "3500", month(2, 0), 1, 1, 1, "pay", "", "");
        addRecord(1, 1, "1200", month(3, 0), 1, 2, 1, "lunch", "25.03 , 121.56", "");
        // Account 1 starts empty: 3500 − 1200 = 2300.
        assertEquals(2300, Float.parseFloat(balance(1)), 0);
        RecordActivity list = openReportRow("本月");

        ListView rows = list.findViewById(R.id.reclist);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The editor is started for a result; its result is handed back to the list by hand after
        // saving.
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        ExpenseManagerActivity editor = AppDriver.start(edit);
        ((EditText) editor.findViewById(R.id.iMoney)).setText("1500");
        editor.findViewById(R.id.btnSave_in).performClick();
        AppDriver.idle();
        shadowOf(list).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppDriver.idle();
        // Changing the lunch to 1500 updates the row, the total (3500 − 1500 = 2000) and the
        // balance by the same difference.
        assertEquals(Arrays.asList("現金 ,lunch - NT$ 1,500", "現金 ,pay + NT$ 3,500"), rows(list));
        assertEquals("午餐", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.fKind)).getText());
        assertEquals("合計：NT$ 2,000", text(list, R.id.totalRec));
        assertEquals(2000, Float.parseFloat(balance(1)), 0);

        longPressRow(list, R.id.reclist, 0);
        // Entry 1 of the long-press menu opens CashMapActivity with the record's location string
        // "25.03 , 121.56" split into latitude and longitude extras.
        choose(1);
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(CashMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(25.03, map.getDoubleExtra("Bundle_GPS_Lat", 0), 1e-9);
        assertEquals(121.56, map.getDoubleExtra("Bundle_GPS_Lon", 0), 1e-9);
        CashMapActivity place = AppDriver.start(map);
        GoogleMap[] shown = new GoogleMap[1];
        ((MapFragment) place.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        AppDriver.idle();
        assertEquals(25.03, shown[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(121.56, shown[0].getCameraTarget().longitude, 1e-9);

        list.findViewById(R.id.mBtnEdit).performClick();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnInfo).performClick();
        // In edit mode, the row's info button opens the same menu; entry 2 asks to delete, and the
        // confirm removes the lunch, so the balance returns to 2000 + 1500 = 3500.
        choose(2);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("現金 ,pay + NT$ 3,500"), rows(list));
        assertEquals("筆數：1", text(list, R.id.totalCount));
        assertEquals("合計：NT$ 3,500", text(list, R.id.totalRec));
        assertEquals(3500, Float.parseFloat(balance(1)), 0);

        longPressRow(list, R.id.reclist, 0);
        choose(2);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("筆數：0", text(list, R.id.totalCount));
        // Deleting the last row also takes its 3500 income back out of the balance, leaving 0.
        assertEquals(0, Float.parseFloat(balance(1)), 0);
    }

    /** With rates shown, a foreign account's rows carry its rate and count in the total at that rate. */
    @Test
    public void foreignAccountRecordsCountAtTheirRate() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("keyRate", true).commit();
        DatabaseHelper db = new DatabaseHelper(ctx());
        // A second account with 30 in its rate field; the expense below is stored on it with that
        // same rate.
        db.insertAccount("美金", "30", "", "m3", "100", "", "");
        String today = DateUtils.getDateString(0);
        db.insertExpense("10", today, "3", "5", "2", "gift", "1", DateUtils.getDateString(1), "", "", "", "", "0", "30", "", "", "");
        addRecord(2, "500", today, 1, 1, "pay");
        RecordActivity list = openReportRow("本日");
        assertTrue(rows(list).contains("美金 ,gift (30:1) - NT$ 10"));
        // The row shows the amount in its own currency with the rate, while the total counts it at
        // that rate: 500 − 10 × 30 = 200.
        assertEquals("合計：NT$ 200", text(list, R.id.totalRec));
    }

    /** The day before the date the calendar holds moved by amount fields. */
    private static String plus(Calendar start, int field, int amount) {
        // Works on a copy so the caller's calendar keeps its date. The end is the start moved by
        // the amount, less one day: the 25th moved by one month gives the 24th of the following
        // month.
        Calendar end = (Calendar) start.clone();
        end.add(field, amount);
        end.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy/MM/dd").format(end.getTime());
    }
}
