/*
 * Exercises ItemActivity opened from the home screen's report picker, on settings reset before
 * each test and with records written through RecordActivityTest helpers. The helpers open the
 * screen, read its rows as "name - expense" strings, run one-column SQL against the app database,
 * type a name into the input dialog, tap a row and drag a row. The first test checks period
 * totals, then adding, renaming, reordering by drag, opening an item's records, and deleting an
 * item along with its records. Each change is checked on screen and in item_table or rec_table.
 * The second test re-reads totals after returning from the record list and checks the all-period
 * and previous-period views. The third checks name rules and that the last item cannot be deleted.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static valneria.viewcontroller.RecordActivityTest.addRecord;
import static valneria.viewcontroller.RecordActivityTest.balance;
import static valneria.viewcontroller.RecordActivityTest.choose;
import static valneria.viewcontroller.RecordActivityTest.ctx;
import static valneria.viewcontroller.RecordActivityTest.latestAlert;
import static valneria.viewcontroller.RecordActivityTest.month;
import static valneria.viewcontroller.RecordActivityTest.press;
import static valneria.viewcontroller.RecordActivityTest.rows;
import static valneria.viewcontroller.RecordActivityTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valneria.helper.database.DatabaseHelper;

/**
 * Items (專案管理) as the home page's report picker opens them: each item with the period's expense and
 * income, add, rename, reorder by drag, the item's records, and delete with its records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ItemActivityTest {

    @Before
    public void setUp() {
        // Each test starts from the state RecordActivityTest.freshSettings sets up, so items and
        // records from one test do not reach the next.
        RecordActivityTest.freshSettings();
    }

    /** Starts the app from the launcher, opens the report picker and picks its fifth entry (items). */
    static ItemActivity openItems() throws Exception {
        Activity home = AppDriver.start(AppDriver.launchIntent());
        home.findViewById(R.id.group_btn_report).performClick();
        AppDriver.idle();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.grid_item5).performClick();
        AppDriver.idle();
        // Returns the activity the picker tap started from home.
        return AppDriver.next(home);
    }

    static List<String> items(Activity a) {
        // One string per row, built from the title and expense views; income is not part of it and
        // is read separately where it is checked.
        return rows(a, R.id.prelist_item, R.id.preTitle_Item, R.id.preOut_Item);
    }

    /**
     * Runs raw SQL on its own DatabaseHelper and returns only column 0 of each row as text, so
     * each query selects one column. The cursor and the helper are both closed before returning.
     */
    static List<String> stored(String sql) {
        List<String> out = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(ctx());
        Cursor c = db.getDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        db.close();
        return out;
    }

    /** Types a name into the latest input dialog (dialog_subkind_edit) and presses OK. */
    static void enter(String name) {
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.input)).setText(name);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    static void tapRow(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // getChildAt counts visible rows only, so position must be a row on screen; the same
        // number is passed as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        AppDriver.idle();
    }

    /** Drags a row by its left edge (where DragNDropListView takes a drag) onto another row. */
    static void drag(Activity a, int listId, int from, int to) {
        // x = 5 presses the left edge, and each y is a row's vertical middle. A drag from row 2 to
        // row 0 goes down on row 2, moves to the point halfway, then lifts over row 0, with 100 ms
        // between the events.
        ListView list = a.findViewById(listId);
        float x = 5, y0 = middle(list, from), y1 = middle(list, to);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
        AppDriver.idle();
    }

    private static float middle(ListView list, int position) {
        // Index among the visible children. The middle is (top + bottom) / 2, so a row from 100 to
        // 180 gives 140.
        View row = list.getChildAt(position);
        return (row.getTop() + row.getBottom()) / 2f;
    }

    @Test
    public void itemsShowPeriodTotalsAndAreAddedRenamedReorderedOpenedAndDeleted() throws Exception {
        // Adds a second item next to the default one, so records can go to two items.
        new DatabaseHelper(ctx()).addItem("旅行");
        addRecord(1, 1, "1200", month(2, 0), 1, 2, 1, "lunch", "", "");
        addRecord(1, 2, "3500", month(2, 0), 1, 1, 1, "pay", "", "");
        addRecord(1, 1, "80", month(3, 0), 2, 4, 2, "bus", "", "");
        addRecord(1, 1, "450", month(2, -1), 2, 4, 2, "train", "", "");
        ItemActivity items = openItems();
        // The period runs from month(2, 0) to month(3, 0). The 80 bus record dated month(3, 0)
        // counts in it, and the 450 train record dated month(2, -1) does not.
        assertEquals(month(2, 0) + "~" + month(3, 0), text(items, R.id.item_queryRange));
        ListView list = items.findViewById(R.id.prelist_item);
        View first = list.getAdapter().getView(0, null, list);
        // The 3500 pay record shows as income on the first row, which items() leaves out.
        assertEquals("+ NT$ 3,500", ((TextView) first.findViewById(R.id.preIn_Item)).getText());
        assertEquals(Arrays.asList("一般 - NT$ 1,200", "旅行 - NT$ 80"), items(items));

        items.findViewById(R.id.mBtnKind_item).performClick();
        enter("露營");
        tapRow(items, R.id.prelist_item, 1);
        choose(1);
        // Row 1 is the second item, and menu entry 1 renames it.
        enter("出差");
        assertEquals(Arrays.asList("一般 - NT$ 1,200", "出差 - NT$ 80", "露營 - NT$ 0"), items(items));
        // Rows are read in _id order, so the rename kept the row in place and the new item came
        // last.
        assertEquals(Arrays.asList("一般", "出差", "露營"), stored("select itemtext from item_table order by _id"));

        items.findViewById(R.id.mBtnSort).performClick();
        // Sort mode has to be on before the drag; row 2 (the new item) is moved to the top.
        drag(items, R.id.prelist_item, 2, 0);
        assertEquals(Arrays.asList("露營 - NT$ 0", "一般 - NT$ 1,200", "出差 - NT$ 80"), items(items));
        // The new order is stored in rev1, highest first, while the _id values stay as they were.
        assertEquals(Arrays.asList("露營", "一般", "出差"), stored("select itemtext from item_table order by rev1 desc"));

        tapRow(items, R.id.prelist_item, 2);
        choose(0);
        // After the reorder, row 2 is the renamed item; menu entry 0 opens a record list filtered
        // to it, showing only its record in the period.
        RecordActivity records = AppDriver.next(items);
        assertEquals("條件：專案:出差 ", text(records, R.id.queryStr));
        assertEquals(Arrays.asList("現金 ,bus - NT$ 80"), rows(records));

        tapRow(items, R.id.prelist_item, 2);
        choose(3);
        AlertDialog confirm = latestAlert();
        // The count of 2 covers both of the item's records, including the train record outside the
        // shown period.
        assertEquals("專案「出差」有 2 筆記錄，刪除專案會一併刪除這些記錄。", shadowOf(confirm).getMessage());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // A second confirmation follows the first one.
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("專案已刪除", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("露營 - NT$ 0", "一般 - NT$ 1,200"), items(items));
        assertEquals(Arrays.asList("一般", "露營"), stored("select itemtext from item_table order by _id"));
        // Only the records of the other item are left.
        assertEquals(Arrays.asList("lunch", "pay"), stored("select i_remark from rec_table order by _id"));
        // The balance is 3500 income minus the 1200 expense = 2300, since the deleted item's 80
        // and 450 went with it.
        assertEquals("2300", balance(1));
    }

    /**
     * Back from an item's record list (after a delete there) the totals are read again; the menu's all-period
     * total and the previous period show the older record.
     */
    @Test
    public void itemTotalsFollowItsRecordListAndShowAllOrEarlierPeriods() throws Exception {
        new DatabaseHelper(ctx()).addItem("旅行");
        addRecord(1, 1, "80", month(3, 0), 2, 4, 2, "bus", "", "");
        addRecord(1, 1, "450", month(2, -1), 2, 4, 2, "train", "", "");
        ItemActivity items = openItems();
        tapRow(items, R.id.prelist_item, 1);
        choose(0);
        // Peeked, not taken, so that AppDriver.next can still take the same request; the request
        // is needed later to return the result.
        Intent request = shadowOf(items).peekNextStartedActivityForResult().intent;
        RecordActivity records = AppDriver.next(items);
        RecordActivityTest.longPressRow(records, R.id.reclist, 0);
        // A long press on the only record, then menu entry 2 and its confirmation, delete the bus
        // record in the record list.
        choose(2);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        records.findViewById(R.id.btn_back).performClick();
        // Passes the record list's result code and data back to the items screen, as Android does
        // when the list closes.
        shadowOf(items).receiveResult(request, shadowOf(records).getResultCode(), shadowOf(records).getResultIntent());
        AppDriver.idle();
        // The item's total falls from 80 to 0, which shows the totals were read again.
        assertEquals(Arrays.asList("一般 - NT$ 0", "旅行 - NT$ 0"), items(items));

        tapRow(items, R.id.prelist_item, 1);
        choose(2);
        // Menu entry 2 shows the all-period total, where the 450 train record from the earlier
        // month now counts.
        assertEquals("旅行 - NT$ 450", items(items).get(1));

        items.findViewById(R.id.btn_last_time).performClick();
        ItemActivity before = AppDriver.next(items);
        // The previous-period button opens a new ItemActivity whose range is one month earlier at
        // both ends.
        assertEquals(month(2, -1) + "~" + month(3, -1), text(before, R.id.item_queryRange));
        assertEquals(Arrays.asList("一般 - NT$ 0", "旅行 - NT$ 450"), items(before));
    }

    /** An empty or taken name adds nothing, and the last item cannot be deleted. */
    @Test
    public void itemNamesMustBeNewAndTheLastItemStays() throws Exception {
        ItemActivity items = openItems();
        items.findViewById(R.id.mBtnKind_item).performClick();
        // An empty name is refused with an alert rather than a toast.
        enter("");
        assertEquals("名稱不可空白", shadowOf(latestAlert()).getMessage());
        items.findViewById(R.id.mBtnKind_item).performClick();
        enter("一般");
        // A name already in use is refused with a toast, and the list keeps one item.
        assertEquals("專案名稱已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("一般 - NT$ 0"), items(items));

        tapRow(items, R.id.prelist_item, 0);
        choose(3);
        // With one item left, delete is refused, and the table still holds that item.
        assertEquals("至少需保留一筆，無法刪除", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("一般"), stored("select itemtext from item_table"));
    }
}
