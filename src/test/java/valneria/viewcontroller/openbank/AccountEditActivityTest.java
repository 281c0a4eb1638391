/*
 * Drives the account list and the account edit screen through Robolectric and checks what they
 * write to acc_table and rec_table, read back through a DatabaseHelper made on the same
 * application context. Each flow starts home, opens the account list with AccountActivityTest
 * helpers, and pops the started-for-result intent to launch the edit screen with AppDriver.start.
 * Results are passed back by hand with receiveResult, and the list is then checked for new rows.
 * The second test also walks the exchange-rate page: it reads the page over HTTP, calls its
 * JavaScript bridge directly, and later changes the server's quote to see the list pick up the new
 * rate.
 */
package valneria.viewcontroller.openbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import com.lib.valneria.AppDriver;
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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.RatesHost;
import valneria.helper.database.DatabaseHelper;
import valneria.viewcontroller.AccountActivity;
import valneria.viewcontroller.AccountActivityTest;

/** Creating, editing and deleting accounts, and binding an account to a bank's rate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountEditActivityTest {
    Context ctx;
    DatabaseHelper db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Opened on the same application context as the activities, so rows they save can be read
        // here and rows inserted here are seen by them.
        db = new DatabaseHelper(ctx);
        main.lastTime = 1;
        // Clears toasts from earlier tests, so each getTextOfLatestToast check sees only what this
        // test caused.
        ShadowToast.reset();
    }

    /**
     * The column name is put into the SQL as it is, while the title is a bound argument;
     * stringForQuery throws SQLiteDoneException when no account has that title, so only call it
     * for accounts that must exist.
     */
    String column(String title, String column) {
        return DatabaseUtils.stringForQuery(db.getDatabase(), "SELECT " + column + " FROM acc_table WHERE acctext=?", new String[]{title});
    }

    /** Starts the screen AccountActivity asked for (request 132). */
    static AccountEditActivity editScreen(AccountActivity acc) throws Exception {
        // Popping the next started-for-result intent uses it up, so each editScreen call matches
        // exactly one tap that opened the edit screen; if nothing was started, the result is null
        // and the next line fails.
        IntentForResult edit = shadowOf(acc).getNextStartedActivityForResult();
        assertEquals(AccountEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(132, edit.requestCode);
        return AppDriver.start(edit.intent);
    }

    /** Types digits on the calculator the view opens (or the one shown, for null) and presses OK. */
    public static void calculate(View opener, String digits) {
        if (opener != null) {
            opener.performClick();
            AppDriver.idle();
        }
        // Takes the newest dialog as the calculator, so nothing else may open a dialog between the
        // tap and this line.
        AlertDialog calc = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing first makes the digits replace the amount shown, e.g. the 2500 from creation
        // before 3000 is typed when editing.
        calc.findViewById(R.id.calcClr).performClick();
        for (char c : digits.toCharArray()) {
            // Each character maps to a button id named "calc" plus that character, looked up by
            // name, e.g. '2' finds calc2; a character with no such button gives id 0, findViewById
            // returns null and the click fails.
            calc.findViewById(calc.getContext().getResources().getIdentifier("calc" + c, "id", "com.lib.valneria")).performClick();
        }
        calc.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** Saves the edit screen and hands its result back to the account list. */
    static void save(AccountActivity acc, AccountEditActivity edit) {
        edit.findViewById(R.id.btn_save).performClick();
        AppDriver.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Passing the edit screen's own launch intent lets the shadow find the request code it was
        // started with (132); no data intent is sent, so the later row checks depend on the list
        // reloading from the database.
        shadowOf(acc).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        AppDriver.idle();
    }

    @Test
    public void createEditAndDeleteAnAccount() throws Exception {
        AccountActivity acc = AccountActivityTest.openAccounts(AccountActivityTest.startHome());
        acc.findViewById(R.id.mBtnAccount_acc).performClick();
        AccountEditActivity edit = editScreen(acc);
        edit.binding.editTitle.setText("存款");
        edit.binding.spinnerType.setSelection(1);
        AppDriver.idle();
        edit.binding.imgIcon.performClick();
        calculate(edit.binding.textInitMoney, "2500");
        // Shown grouped as 2,500, but stored ungrouped as 2500 (see accinit below).
        assertEquals("2,500", edit.binding.textInitMoney.getText().toString());
        edit.binding.editRate.setText("abc");
        edit.findViewById(R.id.btn_save).performClick();
        AppDriver.idle();
        // A rate of "abc" blocks the save with a dialog holding acc_errmsg_rate; the same edit
        // screen is then corrected and saved.
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(edit.getString(R.string.acc_errmsg_rate)));
        edit.binding.editRate.setText("1");
        edit.binding.editRemark.setText("salary");
        edit.binding.editCardNo.setText("/ABC1234");
        save(acc, edit);
        assertEquals("m4", column("存款", "accpic"));
        assertEquals("2500", column("存款", "accinit"));
        // With no records yet, the balance equals the initial amount.
        assertEquals("2500", column("存款", "accmoney"));
        // The card number is kept in rev1 exactly as typed, slash included.
        assertEquals("/ABC1234", column("存款", "rev1"));
        assertTrue(AccountActivityTest.rows(acc).contains("存款"));

        // A second account of the same name is refused.
        acc.findViewById(R.id.mBtnAccount_acc).performClick();
        edit = editScreen(acc);
        edit.binding.editTitle.setText("存款");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(edit.getString(R.string.err_account_already_exist), ShadowToast.getTextOfLatestToast());
        // The refused save must not have added a second row.
        assertEquals(1L, DatabaseUtils.longForQuery(db.getDatabase(), "SELECT COUNT(*) FROM acc_table WHERE acctext='存款'", null));

        // Editing the initial amount recalculates the balance from the records.
        db.insertExpense("400", "2024/01/02", "1", "1", column("存款", "_id"), "rent", "1", "2024/01/02", "", "", "", "", "0", "1", "", "", "");
        AccountActivityTest.menu(acc, "存款", acc.getString(R.string.acc_edit));
        edit = editScreen(acc);
        assertEquals("存款", edit.binding.editTitle.getText().toString());
        calculate(edit.binding.textInitMoney, "3000");
        save(acc, edit);
        assertEquals("3000", column("存款", "accinit"));
        // The balance is derived from the new initial amount and the records: 3000 − 400 = 2600,
        // shown in the list as "NT$ 2,600".
        assertEquals("2600", column("存款", "accmoney"));
        assertTrue(AccountActivityTest.rows(acc).contains("NT$ 2,600"));

        // Deleting asks twice, then removes the account with its records.
        AccountActivityTest.menu(acc, "存款", acc.getString(R.string.acc_del));
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first confirmation names the account being deleted.
        assertTrue(String.valueOf(shadowOf(first).getMessage()).contains("存款"));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(acc.getString(R.string.dlg_del_title2), String.valueOf(shadowOf(second).getTitle()));
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(0L, DatabaseUtils.longForQuery(db.getDatabase(), "SELECT COUNT(*) FROM acc_table WHERE acctext='存款'", null));
        // The 400 "rent" expense is removed together with its account.
        assertEquals(0L, DatabaseUtils.longForQuery(db.getDatabase(), "SELECT COUNT(*) FROM rec_table WHERE i_remark='rent'", null));
        assertTrue(!AccountActivityTest.rows(acc).contains("存款"));

        // The last account cannot be deleted.
        AccountActivityTest.menu(acc, "現金", acc.getString(R.string.acc_del));
        // Only 現金 is left, so deleting it is refused with msg_delete_limit1 and no confirmation is
        // asked.
        assertEquals(acc.getString(R.string.msg_delete_limit1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankRateIsPickedOnTheRatePageAndUpdatedFromTheServer() throws Exception {
        RatesHost.quote("USD", "004", "臺灣銀行", "31.52");
        // A 100 unit account with no rate bound yet; the totals below are 100 times the bound
        // rate.
        db.insertAccount("美金", "1", "", "m3", "100", "", null);
        AccountActivity acc = AccountActivityTest.openAccounts(AccountActivityTest.startHome());
        AccountActivityTest.menu(acc, "美金", acc.getString(R.string.acc_edit));
        AccountEditActivity edit = editScreen(acc);
        edit.findViewById(R.id.tv_rate_bind).performClick();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // Tapping the rate link starts the rate page for request 10001, separate from the edit
        // screen's own 132.
        assertEquals(10001, pick.requestCode);
        ExchangeRateActivity rates = AppDriver.start(pick.intent);

        // The page the WebView loads offers each bank's quote; a tap calls the page's bridge "Rate".
        String url = shadowOf(rates.mWebView).getLastLoadedUrl();
        String page;
        // Fetches the page the WebView loaded so the bank's tap arguments can be read from its
        // markup instead of running its script.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the second argument of the page's onChange call for USD at bank 004, plus the
        // bank code itself, to replay the tap exactly.
        Matcher tap = Pattern.compile("Rate\\.onChange\\('USD','([^']+)','(004)'\\)").matcher(page);
        // On failure the whole page is printed as the message.
        assertTrue(page, tap.find());
        ExchangeRateActivity.RateBridge bridge = (ExchangeRateActivity.RateBridge) shadowOf(rates.mWebView).getJavascriptInterface("Rate");
        bridge.onChange("USD", tap.group(1), tap.group(2));
        AppDriver.idle();
        // The save button appears only after a bank's rate is chosen.
        assertEquals(View.VISIBLE, rates.mBtnSave.getVisibility());
        rates.mBtnSave.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(rates).getResultCode());
        // pick.intent lets the shadow match request 10001; the rate page's result intent carries
        // the chosen rate to the edit screen.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(rates).getResultIntent());
        AppDriver.idle();
        assertEquals("31.52", edit.binding.editRate.getText().toString());
        assertEquals(View.VISIBLE, edit.binding.imgCurrency.getVisibility());
        save(acc, edit);
        assertEquals("31.52", column("美金", "accrate"));
        assertTrue(column("美金", "rev2").contains("USD"));
        assertTrue(AccountActivityTest.rows(acc).toString(), AccountActivityTest.rows(acc).contains(acc.getString(R.string.acc_rate) + ": 31.52:1"));
        // The total converts the 100 units at the bound rate: 100 × 31.52 = 3152, shown as
        // NT$3,152.
        assertEquals("NT$3,152", ((TextView) acc.findViewById(R.id.totalAcc)).getText().toString());

        // On the next visit the list fetches the table from the server and moves the rate.
        try {
            // Raising the server quote makes the next list visit fetch a different rate.
            RatesHost.quote("USD", "004", "臺灣銀行", "32.1");
            acc = AccountActivityTest.openAccounts(AccountActivityTest.startHome());
            // Waits for the update toast, failing once the 5000 limit passes.
            assertTrue(AppDriver.idleUntil(() -> "今日匯率已更新！".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals("32.1", column("美金", "accrate"));
            // The rate update leaves the account's other columns, such as its picture, unchanged.
            assertEquals("m3", column("美金", "accpic"));
            // 100 × 32.1 = 3210.
            assertEquals("NT$3,210", ((TextView) acc.findViewById(R.id.totalAcc)).getText().toString());
        } finally {
            // Puts the original quote back even if an assertion failed, because the quote is set
            // through static calls and would otherwise carry over into other tests.
            RatesHost.quote("USD", "004", "臺灣銀行", "31.52");
        }
    }
}
