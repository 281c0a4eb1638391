/*
 * Stores recurring entries in the CycleDatas preference as Gson JSON, then starts the home screen
 * and checks the dues dialog it shows. OK posts every due occurrence to rec_table and moves
 * account 1's balance. Cancel posts nothing, and in both cases a second start on the same day
 * offers nothing. day(offset) makes every date relative to today, so the tests hold on any date.
 */
package app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivityTest;
import com.lib.valneria.R;
import com.lib.valneria.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import data.CycleList;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataCycle;
import valneria.utils.PrefUtils;

/** Due recurring entries are posted when the app starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CycleRecordsTest {
    /**
     * yyyy/MM/dd, the date form that entries, records and the dues message use.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy/MM/dd");
    Context ctx;
    DatabaseHelper db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Used to read rec_table and acc_table directly and check what was posted.
        db = new DatabaseHelper(ctx);
        main.lastTime = 1;
        ShadowToast.reset();
    }

    /**
     * Today shifted by offset days; Calendar.add carries the shift over month and year ends.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return DAY.format(c.getTime());
    }

    public static DataCycle entry(int id, int type, String money, String remark, int cycle, String start) {
        DataCycle c = new DataCycle();
        c.ID = id;
        c.Type = type;
        c.Money = money;
        c.Remark = remark;
        c.Cycle = cycle;
        c.Date = start;
        // An end date 400 days out keeps it from cutting off any occurrence near today.
        c.EndDate = day(400);
        // All ids are 1; AccountID 1 is the account whose accmoney the tests read.
        c.KindID = 1;
        c.SubKindID = 1;
        c.AccountID = 1;
        c.ItemID = 1;
        c.Rate = "1";
        return c;
    }

    /** Stores the entries as the entry form does, a null one first (a list may hold one). */
    void store(DataCycle... entries) {
        CycleList list = new CycleList();
        // The null first element copies a list that holds one, so start-up must pass over it.
        list.cycles.add(null);
        list.cycles.addAll(java.util.Arrays.asList(entries));
        PrefUtils.putString(ctx, "CycleDatas", new Gson().toJson(list));
    }

    long records() {
        return DatabaseUtils.longForQuery(db.getDatabase(), "SELECT COUNT(*) FROM rec_table", null);
    }

    static AlertDialog duesDialog(Context ctx) {
        return HomeActivityTest.dialogTitled(ctx.getString(R.string.title_cycle_pay));
    }

    @Test
    public void dueEntriesAreListedAtStartAndOkPostsThemAndMovesTheBalance() throws Exception {
        // Daily since two days ago: today, yesterday and the day before are due, tomorrow is not.
        store(entry(1, 1, "100", "coffee", 0, day(-2)), entry(2, 2, "5000", "salary", 2, day(0)),
                entry(3, 1, "900", "insurance", 3, day(1)));
        HomeActivityTest.startAgreed(ctx);
        AlertDialog dues = duesDialog(ctx);
        String message = String.valueOf(shadowOf(dues).getMessage());
        // The message opens with cycle_notice_msg1 filled in with the count 4.
        assertTrue(message, message.startsWith(String.format(ctx.getString(R.string.cycle_notice_msg1), 4)));
        assertTrue(message, message.contains("[" + day(-2) + "] coffee") && message.contains("[" + day(0) + "] salary")
                && !message.contains("insurance"));
        dues.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(ctx.getString(R.string.cycle_notice_msg2), ShadowToast.getTextOfLatestToast());
        assertEquals(4, records());
        assertEquals(3, DatabaseUtils.longForQuery(db.getDatabase(), "SELECT COUNT(*) FROM rec_table WHERE i_remark='coffee' AND i_type=1", null));
        // Account 1 starts at "0", as the skip test shows, so 5000 income minus 3 x 100 coffee
        // gives 4700.
        assertEquals("4700", DatabaseUtils.stringForQuery(db.getDatabase(), "SELECT accmoney FROM acc_table WHERE _id=1", null));
        // LastUpdateDate moves to today, which is why the next start finds nothing due.
        assertEquals(day(0), new CycleRecords().getCycleById(ctx, 1).LastUpdateDate);

        // Nothing more is due on the next start the same day.
        HomeActivityTest.startAgreed(ctx);
        assertNull(duesDialog(ctx));
    }

    @Test
    public void dueEntryOfADeletedAccountMovesNoOtherBalance() throws Exception {
        DataCycle gone = entry(1, 1, "100", "gym", 2, day(0));
        gone.AccountID = 9; // no such account any more
        // Only the salary's 5000 may reach account 1; the gym's 100 must not be charged to another
        // account.
        store(gone, entry(2, 2, "5000", "salary", 2, day(0)));
        HomeActivityTest.startAgreed(ctx);
        duesDialog(ctx).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("5000", DatabaseUtils.stringForQuery(db.getDatabase(), "SELECT accmoney FROM acc_table WHERE _id=1", null));
    }

    @Test
    public void skippingDuesPostsNothing() throws Exception {
        store(entry(1, 1, "100", "coffee", 1, day(0)));
        HomeActivityTest.startAgreed(ctx);
        // The negative button skips the dues: a cycle_notice_pass toast, no records, and a balance
        // that stays "0".
        duesDialog(ctx).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertEquals(ctx.getString(R.string.cycle_notice_pass), ShadowToast.getTextOfLatestToast());
        assertEquals(0, records());
        assertEquals("0", DatabaseUtils.stringForQuery(db.getDatabase(), "SELECT accmoney FROM acc_table WHERE _id=1", null));
        HomeActivityTest.startAgreed(ctx);
        assertNull("skipped dues are not offered again", duesDialog(ctx));
    }
}
