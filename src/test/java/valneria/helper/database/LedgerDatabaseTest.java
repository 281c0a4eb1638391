package valneria.helper.database;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import valneria.model.DataAccount;
import valneria.model.DataKind;
import valneria.model.DataRec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ledger database: its default data, balances after edits and deletes, backup and restore in
 * both file formats, and the two exports.
 */
@RunWith(RobolectricTestRunner.class)
public class LedgerDatabaseTest {
    private Context context;
    private DatabaseHelper db;
    private DBMethod method;
    private DataAccount cash;
    private DataKind food;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(context);
        method = new DBMethod();
        cash = method.getAccounts(context).get(0);
        food = method.getKinds(context, DBMethod.EKindMode.expense).get(0);
    }

    private long expense(String money, String date) {
        int sub = method.getSubKinds(context, DBMethod.EKindMode.expense, food).get(0).ID;
        return db.insertExpense(money, date, "" + food.ID, "" + sub, "" + cash.ID, "lunch", "1", date + " 12:00:00",
                "", "", "", "", "0", "1", "", "", "");
    }

    private String balance() {
        for (DataAccount a : method.getAccountsWithHidden(context, true)) {
            if (a.ID == cash.ID) return a.Money;
        }
        return null;
    }

    @Test
    public void newLedgerHasWhatTheRecordScreenNeeds() {
        List<DataKind> kinds = method.getKinds(context, DBMethod.EKindMode.expense);
        assertEquals(3, kinds.size());
        for (DataKind kind : kinds) {
            assertFalse(method.getSubKinds(context, DBMethod.EKindMode.expense, kind).isEmpty());
        }
        assertEquals(2, method.getKinds(context, DBMethod.EKindMode.income).size());
        assertEquals(1, method.getAccounts(context).size());
        assertEquals(1, method.getItems(context).size());
    }

    @Test
    public void balanceFollowsRecordsThroughEditAndDelete() {
        db.updateField("acc_table", cash.ID, "accinit", "1000");
        long id = expense("100", "2024/03/01");
        db.insertIncome("40.5", "2024/03/02", "1", "1", "" + cash.ID, "", "1", "", "", "", "", "", "0", "1");
        method.recalculateAccountMoney(context, cash);
        assertEquals("940.5", balance());

        db.updateExpense("" + id, "150", "2024/03/01", "" + food.ID, "1", "" + cash.ID, "", "1", "", "", "", "",
                "", "1", "", "", "");
        method.recalculateAccountMoney(context, cash);
        assertEquals("890.5", balance());

        db.deleteById("rec_table", (int) id);
        method.recalculateAccountMoney(context, cash);
        assertEquals("1040.5", balance());
        assertEquals(0, method.getRecord(context, (int) id).ID);
    }

    @Test
    public void deletingAKindDeletesItsSubKindsAndRecords() {
        expense("10", "2024/03/01");
        assertEquals(1, method.countKindRecords(context, food.ID, 1));
        db.deleteKind(food.ID, 1);
        assertEquals(0, method.countKindRecords(context, food.ID, 1));
        assertTrue(method.getSubKinds(context, DBMethod.EKindMode.expense, food).isEmpty());
        assertEquals(2, method.getKinds(context, DBMethod.EKindMode.expense).size());
    }

    @Test
    public void backupRestoresTheCurrentFormat() {
        long id = expense("100", "2024/03/01");
        assertTrue(method.backup(context, "test.iDB"));
        db.deleteById("rec_table", (int) id);
        db.addItem("trip");

        assertTrue(method.restore(context, "test.iDB"));
        DataRec rec = method.getRecord(context, (int) id);
        assertEquals("100", rec.Money);
        assertEquals("2024/03/01", rec.Date);
        assertEquals(1, method.getItems(context).size());
    }

    @Test
    public void backupAllRestoresTheOlderFormat() {
        long id = expense("75", "2024/03/05");
        assertTrue(method.backupAll(context));
        File[] sdb = DBMethod.getBackupFolder().listFiles((dir, name) -> name.endsWith(".sdb"));
        assertEquals(1, sdb.length);
        db.deleteById("rec_table", (int) id);

        assertTrue(method.restore(context, sdb[0].getName()));
        DataRec rec = method.getRecord(context, (int) id);
        assertEquals("75", rec.Money);
        assertEquals("2024/03/05", rec.Date);
        assertEquals(3, method.getKinds(context, DBMethod.EKindMode.expense).size());
    }

    @Test
    public void aFileThatIsNoLedgerLeavesTheLedgerAsItWas() throws Exception {
        expense("100", "2024/03/01");
        File bad = new File(DBMethod.getBackupFolder(), "bad.iDB");
        bad.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a database".getBytes(StandardCharsets.UTF_8));
        }
        assertFalse(method.restore(context, "bad.iDB"));
        assertEquals(1, method.countKindRecords(context, food.ID, 1));
    }

    @Test
    public void exportsWriteEveryRecordWithItsTitles() throws Exception {
        expense("1,5\"", "2024/03/01");
        expense("20", "2024/04/01");
        assertTrue(method.exportCsv(context, "out.csv", null, null));
        List<String> csv = Files.readAllLines(new File(DBMethod.getExportFolder(), "out.csv").toPath());
        assertEquals(3, csv.size());
        assertTrue(csv.get(1).startsWith("2024/03/01,支出,飲食,早餐,現金,一般,\"1,5\"\"\""));

        assertTrue(method.exportXml(context, "out.xml", "2024/04/01", "2024/04/30"));
        String xml = new String(Files.readAllBytes(new File(DBMethod.getExportFolder(), "out.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(xml.contains("<Data ss:Type=\"Number\">20</Data>"));
        assertFalse(xml.contains("2024/03/01"));
    }
}
