/*
 * Drives the recurring-entry screen end to end under Robolectric, checking both the stored entries
 * and the list rows. The home screen's drawer row gives the intent that opens CycleActivity, and
 * the test keeps it in open to restart the screen later. The add button, and the edit menu item,
 * each start the entry form; fillAndSave fills and saves that form, and tapRow picks an item from
 * a row's menu. The one test runs as a fixed sequence (add, reopen, edit, corrupt the stored list,
 * reopen, delete), and each step reads what the step before it left in storage.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

import adapters.RecordPagerAdapter;
import app.feature.CycleRecords;
import valneria.enums.ERecordMode;
import valneria.model.DataCycle;
import valneria.model.DataExpandModel.EAction;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.fragment.ExpenseFragment;

/** Recurring entries from the drawer's row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CycleActivityTest {
    /**
     * Application context from Robolectric, used to read CycleRecords and preferences and to look
     * up strings.
     */
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        main.lastTime = 1;
        // Clears toasts left over from earlier tests, so getTextOfLatestToast sees only this
        // test's toasts.
        ShadowToast.reset();
    }

    /** Starts the entry form CycleActivity asked for, fills money, remark and frequency, and saves. */
    static void fillAndSave(IntentForResult form, String money, String remark, int frequency) throws Exception {
        // Fails early unless the request targets the entry form in cycle mode; -1 is returned when
        // the Mode_Recording extra is missing, so a missing mode also fails.
        assertEquals(ExpenseManagerActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals(ERecordMode.Cycle.getValue(), form.intent.getIntExtra("Mode_Recording", -1));
        ExpenseManagerActivity entry = AppDriver.start(form.intent);
        // The form is whichever pager page is current when the entry screen opens, and the cast
        // requires that page to be an ExpenseFragment.
        ExpenseFragment expense = (ExpenseFragment) ((RecordPagerAdapter) entry.mViewPagers.getAdapter()).getItem(entry.mViewPagers.getCurrentItem());
        expense.mEdMoney.setText(money);
        expense.mEdRemark.setText(remark);
        // frequency is a spinner position, and it is stored as DataCycle.Cycle: position 2 in,
        // Cycle 2 stored.
        expense.mSpFrequency.setSelection(frequency);
        expense.mBtnSave.performClick();
        // Runs the main-thread work queued by the save before the caller reads storage.
        AppDriver.idle();
    }

    static void tapRow(CycleActivity cycles, int position, int item) {
        ListView list = cycles.mListview;
        // The position is passed as both row position and id; getChildAt counts only laid-out
        // children, so the position matches the row only while the list is unscrolled.
        list.performItemClick(list.getChildAt(position), position, position);
        AppDriver.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the menu entry whose text equals the item string, then clicks it by index; indexOf
        // gives -1 if no entry has that text.
        shadowOf(menu).clickOnItem(AppDriver.texts(menu.getListView()).indexOf(cycles.getString(item)));
        AppDriver.idle();
    }

    @Test
    public void recurringEntriesAreListedAddedEditedAndDeleted() throws Exception {
        HomeActivity home = HomeActivityTest.startAgreed(ctx);
        HomeActivityTest.openDrawer(home);
        Intent open = HomeActivityTest.tapRow(home, EAction.CyclePay).intent;
        CycleActivity cycles = AppDriver.start(open);
        // With no entries stored, the reminder title is visible; after the first save it is GONE.
        assertEquals(View.VISIBLE, cycles.findViewById(R.id.title_remind).getVisibility());

        cycles.findViewById(R.id.btn_add).performClick();
        fillAndSave(shadowOf(cycles).getNextStartedActivityForResult(), "120", "rent", 2);
        // Checks storage directly: one entry with money "120", Cycle 2 from the spinner position,
        // and Type 1.
        List<DataCycle> saved = new CycleRecords().getCycles(ctx);
        assertEquals(1, saved.size());
        assertEquals("120", saved.get(0).Money);
        assertEquals(2, saved.get(0).Cycle);
        assertEquals(1, saved.get(0).Type);
        // Restarts the screen from the same intent, so the list reloads from storage.
        cycles = AppDriver.start(open);
        List<String> rows = AppDriver.texts(cycles.mListview);
        assertTrue(rows.toString(), rows.toString().contains("rent"));
        assertEquals(View.GONE, cycles.findViewById(R.id.title_remind).getVisibility());

        tapRow(cycles, 0, R.string.btn_edit);
        IntentForResult edit = shadowOf(cycles).getNextStartedActivityForResult();
        // The edit request carries the entry's ID as the string extra modeid; saving that form
        // replaces the entry, so the count stays at 1 while Money becomes "150" and Cycle becomes
        // 1.
        assertEquals(String.valueOf(saved.get(0).ID), edit.intent.getStringExtra("modeid"));
        fillAndSave(edit, "150", "rent", 1);
        saved = new CycleRecords().getCycles(ctx);
        assertEquals(1, saved.size());
        assertEquals("150", saved.get(0).Money);
        assertEquals(1, saved.get(0).Cycle);

        // A stored null entry is dropped from the list; the entry after it still gets its titles.
        PrefUtils.putString(ctx, "CycleDatas", PrefUtils.getString(ctx, "CycleDatas", "").replace("[", "[null,"));
        cycles = AppDriver.start(open);
        // One row is shown, because the null element does not produce a row of its own.
        assertEquals(1, cycles.mListview.getCount());
        rows = AppDriver.texts(cycles.mListview);
        assertTrue(rows.toString(), rows.contains(ctx.getString(R.string.db_account_cash) + "," + ctx.getString(R.string.title_cycle2)));
        tapRow(cycles, 0, R.string.btn_delete);
        // Delete shows the cycle_delete toast and empties both storage and the on-screen list
        // without a restart.
        assertEquals(cycles.getString(R.string.cycle_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new CycleRecords().getCycles(ctx).size());
        assertEquals(0, cycles.mListview.getCount());
    }
}
