/*
 * Records an income on page 2, then a transfer with a fee on page 3 from 現金 to a USD wallet
 * account with rate 30 and balance 100. The test checks the refusal when both accounts are the
 * same, the first-time dialog for the fee's kind, a confirmation showing both rates and the
 * converted amount, the stored rows and both balances. Worked numbers: 300 at rate 1 into rate 30
 * gives 300 / 30 = 10 in the wallet, so it reaches 100 + 10 = 110, while cash is 1000 − 300 − 5 =
 * 695.
 */
package valneria.viewcontroller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valneria.viewcontroller.ExpenseManagerActivityTest.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import valneria.viewcontroller.ExpenseManagerActivity;

/** A transfer with a fee between accounts of different rates, from the entry screen's transfer page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransFragmentTest {
    Context ctx;

    @Before
    public void setUp() {
        ctx = prepare();
    }

    @Test
    public void transferWithAFeeStoresThreeRowsAndMovesBalancesByTheRate() throws Exception {
        int wallet = account("USD wallet", "30", "100");
        HomeActivity home = home();
        home.findViewById(R.id.mainBtnAdd).performClick();
        ExpenseManagerActivity act = opened(home, null);
        ((android.view.ViewGroup) ((android.view.ViewGroup) act.findViewById(R.id.tabstrip)).getChildAt(0)).getChildAt(2).performClick();
        AppDriver.idle();
        ExpenseFragment income = page(act, 2); // first an income on the page next door: the transfer must count it
        income.mEdMoney.performClick();
        keys(act, "1000");
        income.mBtnSaveNew.performClick();
        AppDriver.idle();
        ((android.view.ViewGroup) ((android.view.ViewGroup) act.findViewById(R.id.tabstrip)).getChildAt(0)).getChildAt(3).performClick();
        AppDriver.idle();
        TransFragment form = page(act, 3);
        assertEquals(3, pager(act).getCurrentItem());

        form.mEdMoney.performClick();
        keys(act, "300");
        form.mEdMoneyFee.performClick();
        keys(act, "5");
        form.mBtnSaveTrans.performClick(); // both accounts are still 現金
        AppDriver.idle();
        // With source and destination both 現金, saving is refused with the tran_alert toast.
        assertEquals(act.getString(R.string.tran_alert), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        choose(form.mSpDestAcc, "USD wallet");
        AppDriver.savePng(act, "target/screens/transfer.png");

        form.mBtnSaveTrans.performClick(); // the first transfer asks where fees go
        AlertDialog fee = latestAlert();
        assertEquals(act.getString(R.string.tran_fee), shadowOf(fee).getTitle().toString());
        android.widget.Spinner kind = fee.findViewById(R.id.k_kind);
        // Position 2 of the fee dialog's kind list is 其他, the kind the fee row is stored under.
        kind.setSelection(2);
        AppDriver.idle();
        assertEquals("其他", kind.getSelectedItem());
        press(fee, DialogInterface.BUTTON_POSITIVE);

        form.mBtnSaveTrans.performClick();
        AlertDialog sure = latestAlert();
        String message = shadowOf(sure).getMessage().toString();
        // The message must show both rates, 1:1 and 30:1, and end with the converted amount 10.
        assertTrue(message, message.contains("1:1") && message.contains("30:1") && message.endsWith("：10"));
        press(sure, DialogInterface.BUTTON_POSITIVE);

        String memo = act.getString(R.string.tran_memo);
        List<String> rows = stored();
        // The income row comes first and is removed, so the rest are compared as one list.
        assertEquals("1000 " + TODAY + " 2 薪資/薪水 1 1  0", rows.remove(0));
        // Three rows: 300 out of cash, the 5 fee as an expense with a fee note, and 10 into the
        // wallet under type 2.
        assertEquals(List.of("300 " + TODAY + " 1 null/null 1 1 " + memo + " 1",
                "5 " + TODAY + " 1 其他/其他 1 1 [" + act.getString(R.string.msg_fee) + "]" + memo + " 2",
                "10 " + TODAY + " 2 null/null " + wallet + " 1 " + memo + " 1"), rows);
        assertEquals("695", balance("現金"));
        assertEquals("110", balance("USD wallet"));
        // Once saved, the entry screen finishes.
        assertTrue(act.isFinishing());
    }
}
