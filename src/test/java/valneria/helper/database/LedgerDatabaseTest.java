/*
 * Drives the app's screens and DBMethod against the ledger that DatabaseHelper opens, and compares
 * whole query results. The tests cover deleting an income kind on the budget screen, writing the
 * .iDB and .sdb backup pair and restoring it from the drawer, a VIP member's Excel XML export, and
 * balance recalculation. They also cover restoring files that lack rates or are broken, and CSV
 * quoting. setUp builds a fresh helper and today's date string before each test. rows and cell
 * read results back as text, and addDollarAccountWithAGift seeds one account and one expense that
 * several tests share, so row order and exact strings matter.
 */
package valneria.helper.database;

import static com.lib.valneria.HomeActivityTest.dialogTitled;
import static com.lib.valneria.HomeActivityTest.openDrawer;
import static com.lib.valneria.HomeActivityTest.record;
import static com.lib.valneria.HomeActivityTest.startAgreed;
import static com.lib.valneria.HomeActivityTest.tapDatabaseHeader;
import static com.lib.valneria.HomeActivityTest.tapRow;
import static com.lib.valneria.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import server.MemberStore;
import valneria.helper.MemberHelper;
import valneria.helper.cloud.CWCloudManager;
import valneria.model.DataAccount;
import valneria.model.DataExpandModel.EAction;
import valneria.viewcontroller.BudgetActivity;

/**
 * The ledger database from the app: kinds kept on the budget screen, the older-format backup restored from the
 * drawer, the Excel export; then the balance, restore and CSV rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LedgerDatabaseTest {
    private Context ctx;
    /**
     * Opened on the application context before every test; all assertions read the ledger back
     * through its getDatabase().
     */
    private DatabaseHelper db;
    /**
     * Today's date in the yyyy/MM/dd form that i_date holds, so rows recorded with it can be named
     * in expected results.
     */
    private String today;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(ctx);
        today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        main.lastTime = 1; // no backup reminder over the screens under test
    }

    /**
     * Returns each result row as its columns joined by single spaces, in cursor order; a null in
     * any later column is appended as the text null.
     */
    private List<String> rows(SQLiteDatabase database, String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = database.rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder(c.getString(0));
            // Column 0 seeds the builder, so the loop starts at 1 and no leading space appears:
            // kindtext 薪資 with pic i1 gives "薪資 i1".
            for (int i = 1; i < c.getColumnCount(); i++) row.append(' ').append(c.getString(i));
            out.add(row.toString());
        }
        c.close();
        return out;
    }

    /**
     * Reads the first column of the first row as text; counts and balances are therefore compared
     * as strings such as "-300" or "130.5".
     */
    private String cell(String sql) {
        return DatabaseUtils.stringForQuery(db.getDatabase(), sql, null);
    }

    /**
     * Adds account 美金 with rate 30, icon m3 and opening amount 100. Then it adds one expense of 10
     * on 2024/03/05 at rate 30, and returns the account's id.
     */
    private int addDollarAccountWithAGift() {
        db.insertAccount("美金", "30", "", "m3", "100", "", "");
        // The id is read back by name, so 美金 must be the only account with that text.
        int usd = Integer.parseInt(cell("SELECT _id FROM acc_table WHERE acctext='美金'"));
        // The remark's angle brackets and ampersand, and the comma inside the invoice text, are
        // what the export and restore checks later expect back unchanged.
        db.insertExpense("10", "2024/03/05", "1", "2", "" + usd, "<gift & card>", "1", "2024/03/05 09:30:00", "",
                "AB12345678,1234", "", "", "0", "30", "", "", "");
        return usd;
    }

    /** An income kind added on the budget screen, then 薪資 deleted with its income records only. */
    @Test
    public void incomeKindsAreAddedAndDeletedWithTheirOwnRecords() throws Exception {
        // An expense of 300 and an income of 500 on account 1; once the income kind's records go,
        // only the expense counts, giving the -300 balance checked at the end.
        record(ctx, today, 1, "300", 1, 1, "lunch");
        record(ctx, today, 2, "500", 1, 1, "pay");
        HomeActivity home = startAgreed(ctx);
        home.findViewById(R.id.group_btn_report).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.grid_item6).performClick();
        BudgetActivity budget = AppDriver.start(shadowOf(home).getNextStartedActivityForResult().intent);
        // After this switch the list and its add button act on the income kinds, as the
        // in_kind_table assertion below shows.
        budget.findViewById(R.id.opt_2).performClick();
        AppDriver.idle();
        ListView list = budget.findViewById(R.id.prelist);

        budget.findViewById(R.id.mBtnKind_pre).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("獎金");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.texts(list).contains("獎金"));
        // Rows come back in insertion order, so the new kind is last with its own pic value.
        assertEquals(Arrays.asList("薪資 i1", "其他 i2", "獎金 i99"), rows(db.getDatabase(), "SELECT kindtext,pic FROM in_kind_table"));

        // Rows are matched by text because getChildAt only reaches rows laid out on screen; 薪資 has
        // to be among them.
        int salary = 0;
        while (!AppDriver.texts(list.getChildAt(salary)).contains("薪資")) salary++;
        list.performItemClick(list.getChildAt(salary), salary, salary);
        AppDriver.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(AppDriver.texts(menu.getListView()).indexOf(budget.getString(R.string.pre_menu4)));
        AppDriver.idle();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the kind and the number of records that go with it, here 1 for
        // the pay income.
        assertEquals(String.format(ctx.getString(R.string.dlg_del_kind_msg), "薪資", "1"), String.valueOf(shadowOf(sure).getMessage()));
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(AppDriver.texts(list).contains("薪資"));
        assertEquals(Arrays.asList("其他", "獎金"), rows(db.getDatabase(), "SELECT kindtext FROM in_kind_table"));
        // The subkinds filed under kind id 1 of the income kinds are removed as well.
        assertEquals("0", cell("SELECT COUNT(*) FROM in_kinds_table WHERE kindid=1"));
        assertEquals("the expense kind of the same id keeps its record", Arrays.asList("lunch"),
                rows(db.getDatabase(), "SELECT i_remark FROM rec_table"));
        // The balance is recalculated from what remains: 0 opening amount minus the 300 expense.
        assertEquals("-300", cell("SELECT accmoney FROM acc_table WHERE _id=1"));
    }

    /**
     * The new-version notice writes the .iDB and the older .sdb; the .iDB opens as the ledger, and the .sdb
     * (dates as epoch seconds) restores from the drawer's Restore list with its dates and rates.
     */
    @Test
    public void olderFormatBackupRestoresFromTheDrawerWithItsDatesAndRates() throws Exception {
        addDollarAccountWithAGift();
        record(ctx, today, 1, "120", 1, 2, "lunch");
        // Storing an older version under keyAlertVer is what makes startAgreed meet the
        // new-version notice and write the backups.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("keyAlertVer", "0.9").commit();
        HomeActivity home = startAgreed(ctx);
        File[] files = DBMethod.getBackupFolder().listFiles();
        // The folder holds just this pair, so each file is picked by elimination from the other.
        assertEquals(2, files.length);
        File idb = files[0].getName().endsWith(".iDB") ? files[0] : files[1];
        File sdb = files[0] == idb ? files[1] : files[0];
        assertTrue(sdb.getName(), sdb.getName().equals(idb.getName().replace(".iDB", ".sdb")));
        // Expected in _id order: the gift at its 2024/03/05 date and rate 30, then today's lunch
        // at rate 1.
        List<String> stored = Arrays.asList("<gift & card> 2024/03/05 30", "lunch " + today + " 1");
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(idb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(stored, rows(copy, "SELECT i_remark,i_date,i_rate FROM rec_table ORDER BY _id"));
        copy.close();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(sdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Local midnight of 2024/03/05 in milliseconds, divided by 1000 to match the seconds the
        // .sdb stores.
        long march5 = new SimpleDateFormat("yyyy/MM/dd").parse("2024/03/05").getTime() / 1000;
        assertEquals(Arrays.asList("" + march5), rows(old, "SELECT i_date FROM rec_table WHERE i_rate='30'"));
        old.close();

        // The ledger is changed after the backup by adding a dinner and removing the gift, so only
        // a real restore brings back exactly the stored rows.
        record(ctx, today, 1, "900", 1, 3, "dinner");
        db.getDatabase().execSQL("DELETE FROM rec_table WHERE i_rate='30'");
        // Write access to external storage is granted before the drawer's database actions are
        // used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapDatabaseHeader(openDrawer(home));
        tapRow(home, EAction.RestoreDB);
        AlertDialog choose = dialogTitled(home.getString(R.string.main_restore));
        // The file is chosen by its name, not by its position in the list.
        shadowOf(choose).clickOnItem(AppDriver.texts(choose.getListView()).indexOf(sdb.getName()));
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(ctx.getString(R.string.db_restore_ok, sdb.getName()),
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        // The home screen shows 120 from the restored lunch, not the 900 dinner that was added
        // after the backup.
        assertEquals("NT$120", text(home, R.id.text_money_center1));
        assertEquals(stored, rows(db.getDatabase(), "SELECT i_remark,i_date,i_rate FROM rec_table ORDER BY _id"));
        // The account returns with its rate and icon as well as its records.
        assertEquals("美金 30 m3", cell("SELECT acctext||' '||accrate||' '||accpic FROM acc_table WHERE accrate='30'"));
    }

    /** A VIP member exports the records from the drawer to an Excel XML sheet, one row a record. */
    @Test
    public void vipExportsTheRecordsToAnExcelXmlSheetFromTheDrawer() throws Exception {
        // A nanoTime suffix keeps the address unused in MemberStore on every run.
        String email = "b3-" + System.nanoTime() + "@mail.example";
        MemberStore.register(email, "secret");
        String token = MemberStore.login(email, "secret");
        // A far-off vipUntil makes the member VIP; the export row is only tapped once
        // MemberHelper.isVip turns true within the 5000 limit.
        MemberStore.byToken(token).vipUntil = "2099/12/31";
        CWCloudManager.saveCredentials(ctx, token, MemberStore.byToken(token).userId);
        addDollarAccountWithAGift();
        record(ctx, today, 2, "500", 1, 1, "pay");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = startAgreed(ctx);
        assertTrue(AppDriver.idleUntil(MemberHelper::isVip, 5000));
        tapDatabaseHeader(openDrawer(home));
        tapRow(home, EAction.ExportExcel);

        // Exactly one export file is expected, named with the database name and _XML_ as prefix.
        File[] exports = DBMethod.getExportFolder().listFiles();
        assertEquals(1, exports.length);
        assertTrue(exports[0].getName(), exports[0].getName().startsWith(DatabaseHelper.databaseName + "_XML_"));
        Document sheet = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exports[0]);
        List<String> cells = new ArrayList<>();
        NodeList data = sheet.getElementsByTagName("Data");
        // Each Data cell becomes its type's first letter plus its text, so a numeric 10 reads N:10
        // and a string reads S:….
        for (int i = 0; i < data.getLength(); i++) {
            cells.add(((Element) data.item(i)).getAttribute("ss:Type").charAt(0) + ":" + data.item(i).getTextContent());
        }
        // Ten header cells, then one row per record. Amount and rate are numbers, the income's
        // empty invoice is "S:", and the remark parses back intact, so its XML characters were
        // escaped.
        assertEquals(Arrays.asList(
                "S:日期", "S:類型", "S:分類", "S:子分類", "S:帳戶", "S:專案", "S:金額", "S:匯率", "S:備註", "S:發票",
                "S:2024/03/05", "S:支出", "S:飲食", "S:午餐", "S:美金", "S:一般", "N:10", "N:30", "S:<gift & card>", "S:AB12345678,1234",
                "S:" + today, "S:收入", "S:薪資", "S:薪水", "S:現金", "S:一般", "N:500", "N:1", "S:pay", "S:"), cells);
    }

    /** A balance is the initial amount plus incomes less expenses, in the account's own money (no rate). */
    @Test
    public void recalculatedBalanceAddsIncomesAndIgnoresTheRate() {
        // Starting from 100 with the expense of 10, adding an income of 40.5 gives 130.5; the 30
        // rate would change this if it were applied.
        int usd = addDollarAccountWithAGift();
        db.insertIncome("40.5", "2024/03/06", "1", "1", "" + usd, "", "1", "", "", "", "", "", "0", "30");
        DataAccount account = new DataAccount();
        account.ID = usd;
        // Only the ID is filled in; the method finds the account's records and opening amount from
        // it.
        new DBMethod().recalculateAccountMoney(ctx, account);
        assertEquals("130.5", cell("SELECT accmoney FROM acc_table WHERE _id=" + usd));
    }

    /** A .sdb from before rates restores with each record at its account's rate; a file that is no ledger, or whose table fails, is refused. */
    @Test
    public void olderFileWithoutRatesTakesTheAccountRatesAndANonLedgerIsRefused() throws Exception {
        addDollarAccountWithAGift();
        DBMethod method = new DBMethod();
        assertTrue(method.backupAll(ctx));
        // The filter keeps only the older-format file of the pair.
        File sdb = DBMethod.getBackupFolder().listFiles((dir, name) -> name.endsWith(".sdb"))[0];
        SQLiteDatabase old = SQLiteDatabase.openDatabase(sdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Copying every column except i_rate into a new table and renaming it back gives a
        // rec_table shaped like one from before rates.
        old.execSQL("CREATE TABLE r AS SELECT _id,i_money,i_date,i_kind,i_kinds,i_account,i_remark,i_item,i_create,i_type,"
                + "i_photo,i_invoice,i_rev1,i_gps,i_rev2,i_rev3,i_rev4,i_rev5,i_rev6 FROM rec_table");
        old.execSQL("DROP TABLE rec_table");
        old.execSQL("ALTER TABLE r RENAME TO rec_table");
        // The account's rate in the file becomes 31, so the restored record must take 31 from its
        // account rather than the 30 it once had.
        old.execSQL("UPDATE acc_table SET accrate='31' WHERE acctext='美金'");
        old.close();
        assertTrue(method.restore(ctx, sdb.getName()));
        // The epoch-seconds date comes back in yyyy/MM/dd form.
        assertEquals(Arrays.asList("31 2024/03/05"), rows(db.getDatabase(), "SELECT i_rate,i_date FROM rec_table"));

        // A text file with the .iDB ending must be refused, leaving the single record restored
        // above.
        File bad = new File(DBMethod.getBackupFolder(), "bad.iDB");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a database".getBytes(StandardCharsets.UTF_8));
        }
        assertFalse(method.restore(ctx, "bad.iDB"));
        assertEquals("1", cell("SELECT COUNT(*) FROM rec_table"));

        // An older file whose item table cannot be imported: refused, with the ledger left whole.
        String items = cell("SELECT COUNT(*) FROM item_table");
        // The item count is taken before the attempt so it can be compared after it.
        old = SQLiteDatabase.openDatabase(sdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Renaming itemtext makes the item table fail to import while the rest of the file is
        // still a ledger.
        old.execSQL("ALTER TABLE item_table RENAME COLUMN itemtext TO itemname");
        old.close();
        assertFalse(method.restore(ctx, sdb.getName()));
        assertEquals("1", cell("SELECT COUNT(*) FROM rec_table"));
        assertEquals(items, cell("SELECT COUNT(*) FROM item_table"));
    }

    /** An account row without an icon, as the column allows, restores from either format with the first icon. */
    @Test
    public void accountWithoutIconRestoresFromEitherFormat() throws Exception {
        addDollarAccountWithAGift();
        DBMethod method = new DBMethod();
        assertTrue(method.backupAll(ctx));
        File[] files = DBMethod.getBackupFolder().listFiles();
        assertEquals(2, files.length);
        for (File file : files) {
            // Each file gets a NULL icon for 美金 before its own restore; a restore replaces the
            // ledger, so each assertion checks that file alone.
            SQLiteDatabase copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            copy.execSQL("UPDATE acc_table SET accpic=NULL WHERE acctext='美金'");
            copy.close();
            assertTrue(file.getName(), method.restore(ctx, file.getName()));
            assertEquals("m1", cell("SELECT accpic FROM acc_table WHERE acctext='美金'"));
        }
    }

    /** CSV fields that hold a comma or a quote are quoted, the quote doubled. */
    @Test
    public void csvQuotesFieldsWithCommasAndQuotes() throws Exception {
        record(ctx, "2024/03/01", 1, "15", 1, 1, "say \"hi\", bye");
        // Writes out.csv into the export folder; the two nulls are passed as they stand.
        assertTrue(new DBMethod().exportCsv(ctx, "out.csv", null, null));
        List<String> csv = Files.readAllLines(new File(DBMethod.getExportFolder(), "out.csv").toPath());
        assertEquals("2024/03/01,支出,飲食,早餐,現金,一般,15,1,\"say \"\"hi\"\", bye\",", csv.get(1));
    }
}
