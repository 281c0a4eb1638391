/*
 * Drives the entry screen's template page with helpers shared from ExpenseManagerActivityTest. Two
 * expense forms and one transfer form are saved as templates; the list rows and stored DataCycle
 * values are checked; one template is tapped to fill the expense page; then edit mode reorders by
 * dragging and deletes through a row menu. As the test uses the pager, page 0 is the template
 * list, page 1 the expense form and page 3 the transfer form. Stored order from CycleRepository is
 * checked alongside the shown rows, so reordering and deleting must reach storage.
 */
package valneria.viewcontroller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valneria.viewcontroller.ExpenseManagerActivityTest.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.feature.CycleRepository;

import org.robolectric.shadows.ShadowToast;

import valneria.model.DataCycle;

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

/** Templates (常用): the expense and transfer forms saved as templates, one picked to fill the form, reordered and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TempletFragmentTest {
    Context ctx;

    @Before
    public void setUp() {
        ctx = prepare();
    }

    @Test
    public void templatesAreSavedPickedReorderedAndDeleted() throws Exception {
        // An account named Bank is needed as the transfer's destination.
        account("Bank", "1", "1000");
        HomeActivity home = home();
        home.findViewById(R.id.mainBtnAdd).performClick();
        ExpenseManagerActivity act = opened(home, null);
        ExpenseFragment form = page(act, 1);
        keys(act, "55");
        choose(form.mSpKind, "交通");
        saveAsTemplate(form.mBtnInvoice, ""); // a template needs a name
        // An empty name is refused with a toast and nothing is stored.
        assertEquals(ctx.getString(R.string.template_enter_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, CycleRepository.loadCycles(ctx).size());
        saveAsTemplate(form.mBtnInvoice, "Taxi");
        form.mEdMoney.performClick();
        // As the later checks show, C then 12 leaves 12 in the money field, not 5512.
        keys(act, "C12");
        choose(form.mSpKind, "飲食");
        chooseShown("早餐");
        saveAsTemplate(form.mBtnInvoice, "Breakfast");

        TransFragment move = page(act, 3);
        pager(act).setCurrentItem(3);
        AppDriver.idle();
        move.mEdMoney.performClick();
        keys(act, "300");
        move.mEdMoneyFee.performClick();
        keys(act, "5+"); // an unfinished sum in the fee field is stored as no fee
        choose(move.mSpDestAcc, "Bank");
        // The field keeps the text as typed; the stored fee is checked as "0" below.
        assertEquals("5+", move.mEdMoneyFee.getText().toString());
        saveAsTemplate(move.mBtnTemplet, "Savings");

        pager(act).setCurrentItem(0);
        AppDriver.idle();
        TempletFragment list = page(act, 0);
        AppDriver.savePng(act, "target/screens/templates.png");
        // Each section has a header, and each template shows name, accounts with kind, then
        // amount.
        assertEquals(List.of("支出", "Taxi", "現金,交通費", "- NT$ 55", "Breakfast", "現金,早餐", "- NT$ 12",
                "轉帳", "Savings", "現金 → Bank", "NT$ 300"), AppDriver.texts(list.mListView));
        // Index 2 is the third template saved, Savings: money 300, fee "0" from the unfinished
        // sum.
        DataCycle savings = CycleRepository.loadCycles(ctx).get(2);
        assertEquals(List.of("Savings", "300", "0"), List.of(savings.Name, savings.Money, savings.FeeMoney));

        // Row positions count the header: 0 is the expense header, 1 Taxi, 2 Breakfast.
        tap(list, 2); // Breakfast fills the expense page
        assertEquals(1, pager(act).getCurrentItem());
        assertEquals(List.of("12", "飲食", "早餐"), List.of(form.mEdMoney.getText().toString(),
                form.mSpKind.getSelectedTitle(), form.mSpKinds.getSelectedTitle()));

        pager(act).setCurrentItem(0);
        AppDriver.idle();
        list.mBtnEdit.performClick();
        AppDriver.idle();
        // Dragging row 2 onto row 1 puts Breakfast above Taxi, so Taxi moves to position 2.
        drag(list.mListView, 2, 1);
        assertEquals(List.of("Breakfast", "Taxi", "Savings"), names());
        tap(list, 2); // Taxi: edit or delete
        AlertDialog menu = latestAlert();
        // The second menu entry, at position 1, deletes the template.
        menu.getListView().performItemClick(null, 1, 1);
        AppDriver.idle();
        assertEquals(ctx.getString(R.string.templet_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Breakfast", "Savings"), names());
        // In edit mode each template row gains an edit label after its amount.
        assertEquals(List.of("支出", "Breakfast", "現金,早餐", "- NT$ 12", "編輯", "轉帳", "Savings", "現金 → Bank", "NT$ 300", "編輯"),
                AppDriver.texts(list.mListView));
        AppDriver.savePng(act, "target/screens/templates-edit.png");
    }

    List<String> names() {
        // Names in stored order, to check reordering and deletion reached storage.
        List<String> out = new java.util.ArrayList<>();
        for (DataCycle c : CycleRepository.loadCycles(ctx)) {
            out.add(c.Name);
        }
        return out;
    }

    static void tap(TempletFragment list, int position) {
        // The position is passed both as the view's position and its id.
        list.mListView.performItemClick(list.mListView.getChildAt(position), position, position);
        AppDriver.idle();
    }

    /** Drags a list row by its left edge onto another row, as a finger does. */
    static void drag(ListView list, int from, int to) {
        long t = android.os.SystemClock.uptimeMillis();
        View a = list.getChildAt(from), b = list.getChildAt(to);
        // Touches land at x 5, the left edge, at the vertical centres of the two rows.
        float y0 = a.getTop() + a.getHeight() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
        // Down, move and up are 50 ms apart, all from one down time, forming one gesture.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, y0, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 5, y1, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 5, y1, 0));
        AppDriver.idle();
    }

    static void saveAsTemplate(View button, String name) {
        button.performClick();
        AlertDialog ask = latestAlert();
        assertTrue("name asked", ask.isShowing());
        ((EditText) shadowOf(ask).getView()).setText(name);
        press(ask, DialogInterface.BUTTON_POSITIVE);
    }
}
