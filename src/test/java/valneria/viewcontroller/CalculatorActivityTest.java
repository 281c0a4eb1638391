/*
 * Tests the calculator in two forms. The full-screen CalculatorActivity returns its result in the
 * Number extra and adds it to the front of the keyCALC history preference. The calculator dialog,
 * opened from the account form's initial amount, writes its result into that field. The keys
 * helper turns each character of a string into a key press, so each test writes its input as an
 * expression.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import valneria.viewcontroller.fragment.ExpenseFragment;
import valneria.viewcontroller.openbank.AccountEditActivity;

/** The full-screen calculator and the calculator dialog: an expression with + − × ÷ and decimals, and its result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorActivityTest {

    /** Taps the keys under a view: digits, . + - * / (× and ÷ on the keys). */
    static void keys(android.view.View root, String keys) {
        for (char c : keys.toCharArray()) {
            // Dot and the four operators map to named keys, and any other character maps to calc
            // followed by itself, such as calc7. A character with no such key leaves findViewById
            // returning null, so the click throws.
            String name = c == '.' ? "calcDot" : c == '+' ? "calcPlus" : c == '-' ? "calcMin" : c == '*' ? "calcX"
                    : c == '/' ? "calcDiv" : "calc" + c;
            root.findViewById(root.getResources().getIdentifier(name, "id", "com.lib.valneria")).performClick();
        }
    }

    @Test
    public void fullScreenCalculatorReturnsTheValueOfTheExpression() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        CalculatorActivity calc = AppDriver.start(new Intent(ctx, CalculatorActivity.class).putExtra("input", "0"));
        android.view.View screen = calc.getWindow().getDecorView();
        keys(screen, "12.5*2-3/4+1.5.5"); // a second point in one number is not taken
        EditText panel = calc.findViewById(R.id.panel);
        // The panel shows × and ÷ for * and /, and the second dot in 1.5.5 is dropped, giving
        // 1.55. Since 12.5 × 2 = 25 and 3 ÷ 4 = 0.75, the result 25 − 0.75 + 1.55 = 25.8 shows
        // that × and ÷ are applied before + and −.
        assertEquals("12.5×2-3÷4+1.55", panel.getText().toString());
        AppDriver.savePng(calc, "target/screens/calculator.png");

        calc.findViewById(R.id.calcOK).performClick();
        assertTrue(calc.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calc).getResultCode());
        assertEquals("25.8", shadowOf(calc).getResultIntent().getStringExtra("Number"));
        // History entries are comma-led, with the newest value first.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getString("keyCALC", "").startsWith(",25.8"));

        // a minus after × belongs to its number, a product past ten million stays a number, and the
        // history gains no empty entry
        calc = AppDriver.start(new Intent(ctx, CalculatorActivity.class).putExtra("input", "0"));
        // 100 × −2 = −200 and 1200 × 12000 = 14,400,000, so the sum 14,399,800 must come back as
        // plain digits. It is added to the history before 25.8.
        keys(calc.getWindow().getDecorView(), "100*-2+1200*12000");
        calc.findViewById(R.id.calcOK).performClick();
        assertEquals("14399800", shadowOf(calc).getResultIntent().getStringExtra("Number"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getString("keyCALC", "").startsWith(",14399800,25.8"));
    }

    @Test
    public void calculatorDialogFillsTheAmountOfAnAccountAddedFromTheForm() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putInt("Pref_FirstUse", 1).putInt("Pref_FirstExpenseUse1", 1).commit();
        HomeActivity home = AppDriver.start(AppDriver.launchIntent());
        // Empties the queue of activities the home screen started at launch, so later checks see
        // only new ones.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.mainBtnAdd).performClick();
        ExpenseManagerActivity act = ExpenseManagerActivityTest.opened(home, null);
        ExpenseFragment form = ExpenseManagerActivityTest.page(act, 1);

        form.mSpAcc.performClick(); // the account picker's add row opens the account screen
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_new).performClick();
        IntentForResult add = shadowOf(act).getNextStartedActivityForResult();
        AccountEditActivity edit = AppDriver.start(add.intent);
        edit.binding.editTitle.setText("Card");
        edit.binding.textInitMoney.performClick();
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.view.View pad = dialog.getWindow().getDecorView();
        // Clearing first makes the typed expression replace the field's starting amount.
        dialog.findViewById(R.id.calcClr).performClick();
        keys(pad, "1.5+2.5*3-1/4"); // one point per number, so both decimals go in
        assertEquals("1.5+2.5×3-1÷4", ((EditText) dialog.findViewById(R.id.panel)).getText().toString());
        AppDriver.savePng(edit, "target/screens/calculator-dialog.png");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // 1.5 + 2.5 × 3 − 1 ÷ 4 = 1.5 + 7.5 − 0.25 = 8.75, written back into the initial amount
        // field.
        assertEquals("8.75", edit.binding.textInitMoney.getText().toString());

        edit.findViewById(R.id.btn_save).performClick();
        AppDriver.idle();
        // The account screen's result is passed back by hand. The form then selects the new
        // account, titled with its initial amount.
        shadowOf(act).receiveResult(add.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppDriver.idle();
        assertEquals("Card (8.75)", form.mSpAcc.getSelectedTitle());
    }
}
