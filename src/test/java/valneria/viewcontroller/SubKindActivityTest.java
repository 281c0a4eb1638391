/*
 * Tests the sub-kind screen reached from the budget report. openSubKinds follows the launcher's
 * report button to the sixth grid item, then to BudgetActivity, optionally its income tab, and
 * then to the second menu entry of a kind row. Helpers shared with RecordActivityTest and
 * ItemActivityTest add records, type into dialogs, drag rows and read both list texts and database
 * rows. Each change is therefore checked on screen and in the stored tables.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static valneria.viewcontroller.ItemActivityTest.drag;
import static valneria.viewcontroller.ItemActivityTest.enter;
import static valneria.viewcontroller.ItemActivityTest.stored;
import static valneria.viewcontroller.ItemActivityTest.tapRow;
import static valneria.viewcontroller.RecordActivityTest.addRecord;
import static valneria.viewcontroller.RecordActivityTest.balance;
import static valneria.viewcontroller.RecordActivityTest.choose;
import static valneria.viewcontroller.RecordActivityTest.latestAlert;
import static valneria.viewcontroller.RecordActivityTest.month;
import static valneria.viewcontroller.RecordActivityTest.press;
import static valneria.viewcontroller.RecordActivityTest.rows;
import static valneria.viewcontroller.RecordActivityTest.text;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lib.valneria.AppDriver;
import com.lib.valneria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The sub-kinds of a kind (子分類管理) as BudgetActivity's kind menu opens them: each with the period's total,
 * add, rename, reorder by drag, delete with a double confirm, and the previous period.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubKindActivityTest {

    @Before
    public void setUp() {
        RecordActivityTest.freshSettings();
    }

    /** Launcher, report picker's budget entry, the budget tab (expense or income), a kind's menu, its sub-kinds. */
    static SubKindActivity openSubKinds(boolean income, int kindRow) throws Exception {
        Activity home = AppDriver.start(AppDriver.launchIntent());
        home.findViewById(R.id.group_btn_report).performClick();
        AppDriver.idle();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.grid_item6).performClick();
        AppDriver.idle();
        // AppDriver.next returns the activity started by the given one, here the budget screen
        // opened from the report grid.
        BudgetActivity budget = AppDriver.next(home);
        if (income) {
            budget.findViewById(R.id.opt_2).performClick();
            AppDriver.idle();
        }
        tapRow(budget, R.id.prelist, kindRow);
        // Menu entry 2 of a kind row opens its sub-kinds; entries 0 and 1 are used below on
        // sub-kind rows for rename and delete.
        choose(2);
        return AppDriver.next(budget);
    }

    static List<String> subKinds(Activity a) {
        // Each entry joins a row's title and amount views, giving strings such as those asserted
        // below.
        return rows(a, R.id.prelist_kind, R.id.preTitle_Kind, R.id.preOut_Kind);
    }

    @Test
    public void subKindsShowPeriodTotalsAndAreAddedRenamedReorderedAndDeleted() throws Exception {
        // Two records fall in the current period on sub-kinds 2 and 3, and one falls in the
        // previous period on sub-kind 1. Sub-kind 1 therefore shows 0 now but 60 when the earlier
        // period is opened.
        addRecord(1, 1, "1200", month(2, 0), 1, 2, 1, "lunch", "", "");
        addRecord(1, 1, "450", month(3, 0), 1, 3, 1, "dinner", "", "");
        addRecord(1, 1, "60", month(2, -1), 1, 1, 1, "toast", "", "");
        SubKindActivity subKinds = openSubKinds(false, 0);
        assertEquals(month(2, 0) + "~" + month(3, 0), text(subKinds, R.id.kind_queryRange));
        assertEquals("支出分類", text(subKinds, R.id.iCaption));
        assertEquals(Arrays.asList("早餐 - NT$ 0", "午餐 - NT$ 1200", "晚餐 - NT$ 450"), subKinds(subKinds));

        subKinds.findViewById(R.id.mBtnKind_kind).performClick();
        enter("宵夜");
        tapRow(subKinds, R.id.prelist_kind, 0);
        choose(0);
        enter("早午餐");
        // Ordered by _id, the list shows that a rename keeps the row's id and that an added
        // sub-kind is appended at the end.
        assertEquals(Arrays.asList("早午餐", "午餐", "晚餐", "宵夜"),
                stored("select kindstext from kinds_table where kindid=1 order by _id"));

        subKinds.findViewById(R.id.mBtnSort).performClick();
        // Dragging row 3 to row 0 in sort mode rewrites the sort column, which is read in
        // descending order.
        drag(subKinds, R.id.prelist_kind, 3, 0);
        assertEquals(Arrays.asList("宵夜 - NT$ 0", "早午餐 - NT$ 0", "午餐 - NT$ 1200", "晚餐 - NT$ 450"), subKinds(subKinds));
        assertEquals(Arrays.asList("宵夜", "早午餐", "午餐", "晚餐"),
                stored("select kindstext from kinds_table where kindid=1 order by sort desc"));

        tapRow(subKinds, R.id.prelist_kind, 3);
        choose(1);
        AlertDialog confirm = latestAlert();
        // Deletion warns how many records the sub-kind holds, and it needs both the confirm dialog
        // and a second confirm.
        assertEquals("子分類「晚餐」有 1 筆記錄，刪除子分類會一併刪除這些記錄。", shadowOf(confirm).getMessage());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("子分類已刪除", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("宵夜 - NT$ 0", "早午餐 - NT$ 0", "午餐 - NT$ 1200"), subKinds(subKinds));
        // The dinner record was removed together with its sub-kind, while the other sub-kinds'
        // records remain.
        assertEquals(Arrays.asList("lunch", "toast"), stored("select i_remark from rec_table order by _id"));
        // The remaining expenses are 1200 + 60, giving a balance of -1260.
        assertEquals("-1260", balance(1));

        subKinds.findViewById(R.id.btn_last_time).performClick();
        SubKindActivity before = AppDriver.next(subKinds);
        assertEquals(month(2, -1) + "~" + month(3, -1), text(before, R.id.kind_queryRange));
        // The earlier 60 now appears under the renamed sub-kind, because the record refers to the
        // sub-kind's id rather than its name.
        assertEquals(Arrays.asList("宵夜 - NT$ 0", "早午餐 - NT$ 60", "午餐 - NT$ 0"), subKinds(before));
    }

    /** An income kind's sub-kinds: names are checked against income sub-kinds only; the last one stays. */
    @Test
    public void incomeSubKindNamesAreCheckedAmongIncomeOnesAndTheLastIsKept() throws Exception {
        SubKindActivity subKinds = openSubKinds(true, 0);
        assertEquals("收入分類", text(subKinds, R.id.iCaption));
        assertEquals(Arrays.asList("薪水 + NT$ 0"), subKinds(subKinds));

        tapRow(subKinds, R.id.prelist_kind, 0);
        choose(1);
        // With only one income sub-kind, delete is refused with a toast and the row stays.
        assertEquals("至少需保留一筆，無法刪除", ShadowToast.getTextOfLatestToast());

        subKinds.findViewById(R.id.mBtnKind_kind).performClick();
        enter("薪水");
        // A name already used by an income sub-kind is refused.
        assertEquals("子分類名稱已存在", ShadowToast.getTextOfLatestToast());
        subKinds.findViewById(R.id.mBtnKind_kind).performClick();
        enter("早餐");
        assertEquals(Arrays.asList("薪水 + NT$ 0", "早餐 + NT$ 0"), subKinds(subKinds));
        // Income sub-kinds are stored in in_kinds_table, separate from the expense kinds_table.
        assertEquals(Arrays.asList("薪水", "早餐"), stored("select kindstext from in_kinds_table where kindid=1 order by _id"));
    }
}
