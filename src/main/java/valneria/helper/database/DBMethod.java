/*
 * Reads the ledger's SQLite tables into account, kind, sub-kind, item and record models,
 * recalculates account balances, and moves the whole database to and from backup files and export
 * spreadsheets. Most methods open their own DatabaseHelper, run their queries, and close the
 * cursor and helper before returning; only backup and restore use the dbHelper field, and only
 * when it is set. Restore copies the chosen file into the cache folder and checks that all seven
 * TABLES exist there. It then replaces the ledger's rows in one transaction, and an older .sdb
 * file is first converted into a scratch database. Export builds every row in memory first, then
 * writes them as Excel XML or CSV.
 */
package valneria.helper.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lib.valneria.R;
import com.lib.valneria.main;

import app.feature.WidgetUpdater;

import valneria.model.DataAccount;
import valneria.model.DataItem;
import valneria.model.DataKind;
import valneria.model.DataRec;
import valneria.model.DataSubKind;
import valneria.utils.DateUtils;
import valneria.utils.DecimalUtils;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads of the ledger tables into models, account balances, and the database's backup, restore
 * and export files.
 */
public class DBMethod {

    /**
     * Chooses between the expense tables (kind_table, kinds_table) and the income tables
     * (in_kind_table, in_kinds_table) through kindTable and subKindTable.
     */
    public enum EKindMode {
        expense, income
    }

    /**
     * The order matters only as a loop order: restore deletes from every table in this order
     * before it copies any of them, and hasLedgerTables needs all seven to be present.
     */
    public static final String[] TABLES = {"rec_table", "kind_table", "kinds_table", "in_kind_table",
            "in_kinds_table", "acc_table", "item_table"};

    /**
     * Created lazily by getInstance; its dbHelper stays null, so it opens a new helper for each
     * call.
     */
    private static DBMethod instance;

    /**
     * The helper backup and restore work through; null means a new one per call.
     */
    public DatabaseHelper dbHelper;

    public DBMethod() {
    }

    public DBMethod(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Synchronized so that two threads calling at the same moment still get one shared instance.
     */
    public static synchronized DBMethod getInstance() {
        if (instance == null) {
            instance = new DBMethod();
        }
        return instance;
    }

    /*---------------------------------------------- lists ----------------------------------------------*/

    /**
     * Visible accounts (accsort >= 0), in list order.
     */
    public List<DataAccount> getAccounts(Context context) {
        // The same query as the admin list, with hidden rows dropped in Java rather than in SQL.
        return getAccountsWithHidden(context, false);
    }

    /**
     * Visible accounts plus the given one even when it is hidden.
     */
    public List<DataAccount> getAccountsIncluding(Context context, int accountId) {
        // Used where a record still points at a hidden account, so that account stays selectable.
        // Example: account 5 with Order -1 and accountId 5 is kept, while account 6 with Order -1
        // is dropped.
        List<DataAccount> accounts = new ArrayList<>();
        for (DataAccount account : getAccountsWithHidden(context, true)) {
            if (account.Order >= 0 || account.ID == accountId) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /**
     * All accounts by accsort descending; hidden ones (accsort < 0) only with includeHidden.
     */
    public List<DataAccount> getAccountsWithHidden(Context context, boolean includeHidden) {
        List<DataAccount> accounts = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context);
        // Ties in accsort fall back to _id ascending, so accounts with equal sort values keep
        // their creation order.
        Cursor c = helper.getDatabase().rawQuery("SELECT * FROM acc_table ORDER BY accsort DESC, _id", null);
        while (c.moveToNext()) {
            DataAccount account = new DataAccount();
            account.ID = c.getInt(c.getColumnIndex("_id"));
            account.Title = c.getString(c.getColumnIndex("acctext"));
            account.Rate = c.getString(c.getColumnIndex("accrate"));
            account.Remark = c.getString(c.getColumnIndex("accnote"));
            account.Money = c.getString(c.getColumnIndex("accmoney"));
            account.Order = c.getInt(c.getColumnIndex("accsort"));
            account.Icon = c.getString(c.getColumnIndex("accpic"));
            account.InitMoney = c.getString(c.getColumnIndex("accinit"));
            account.CardNo = c.getString(c.getColumnIndex("rev1"));
            account.setRev2(c.getString(c.getColumnIndex("rev2")));
            // TitleMoney is built for every row, hidden ones included, with the balance as stored
            // in accmoney, so it is only as current as the last recalculateAccountMoney.
            account.TitleMoney = account.Title + " (" + main.formatThousands(account.Money) + ")";
            // Filtering after reading keeps a single query for both callers.
            if (includeHidden || account.Order >= 0) {
                accounts.add(account);
            }
        }
        c.close();
        helper.close();
        return accounts;
    }

    public List<DataKind> getKinds(Context context, EKindMode mode) {
        List<DataKind> kinds = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context);
        // Columns are read by position, so the getInt and getString indexes below must follow the
        // order of this SELECT list.
        Cursor c = helper.getDatabase().rawQuery("SELECT _id,kindtext,premoney,pic,sort FROM "
                + kindTable(mode) + " ORDER BY sort DESC, _id", null);
        while (c.moveToNext()) {
            DataKind kind = new DataKind();
            kind.ID = c.getInt(0);
            kind.Title = c.getString(1);
            kind.PreMoney = c.getFloat(2);
            kind.Icon = c.getString(3);
            kind.Order = c.getInt(4);
            kinds.add(kind);
        }
        c.close();
        helper.close();
        return kinds;
    }

    /**
     * The sub-kinds of one kind.
     */
    public List<DataSubKind> getSubKinds(Context context, EKindMode mode, DataKind kind) {
        // The id is bound as a parameter; the where fragment ends in a space because querySubKinds
        // joins it directly to ORDER BY.
        return querySubKinds(context, mode, "WHERE kindid=? ", new String[]{Integer.toString(kind.ID)});
    }

    public List<DataSubKind> getAllSubKinds(Context context, EKindMode mode) {
        // An empty fragment with null args lists the sub-kinds of every kind.
        return querySubKinds(context, mode, "", null);
    }

    /**
     * The where fragment, when given, must end with a space and hold as many placeholders as args
     * has entries.
     */
    private List<DataSubKind> querySubKinds(Context context, EKindMode mode, String where, String[] args) {
        List<DataSubKind> subKinds = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context);
        Cursor c = helper.getDatabase().rawQuery("SELECT _id,kindstext,pic FROM " + subKindTable(mode) + " "
                + where + "ORDER BY sort DESC, _id", args);
        while (c.moveToNext()) {
            DataSubKind subKind = new DataSubKind();
            subKind.ID = c.getInt(0);
            subKind.Title = c.getString(1);
            subKind.Icon = c.getString(2);
            subKinds.add(subKind);
        }
        c.close();
        helper.close();
        return subKinds;
    }

    /**
     * Items in the order of the item screen (rev1 holds the sort value).
     */
    public List<DataItem> getItems(Context context) {
        List<DataItem> items = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context);
        // rev1 is compared as the column stores it, highest first, with ties ordered by _id.
        Cursor c = helper.getDatabase().rawQuery("SELECT _id,itemtext FROM item_table ORDER BY rev1 DESC, _id", null);
        while (c.moveToNext()) {
            DataItem item = new DataItem();
            item.ID = c.getInt(0);
            item.Title = c.getString(1);
            items.add(item);
        }
        c.close();
        helper.close();
        return items;
    }

    /**
     * One record; when none has the id, a DataRec whose ID is 0.
     */
    public DataRec getRecord(Context context, int id) {
        // Created before the query so a missing id still returns an object, with the model's
        // default field values and an ID of 0.
        DataRec rec = new DataRec();
        DatabaseHelper helper = new DatabaseHelper(context);
        Cursor c = helper.getDatabase().rawQuery("SELECT * FROM rec_table WHERE _id=?",
                new String[]{Integer.toString(id)});
        if (c.moveToFirst()) {
            rec.ID = c.getInt(c.getColumnIndex("_id"));
            rec.Money = c.getString(c.getColumnIndex("i_money"));
            rec.Date = c.getString(c.getColumnIndex("i_date"));
            rec.KindID = c.getInt(c.getColumnIndex("i_kind"));
            rec.SubKindID = c.getInt(c.getColumnIndex("i_kinds"));
            rec.AccountID = c.getInt(c.getColumnIndex("i_account"));
            rec.Remark = c.getString(c.getColumnIndex("i_remark"));
            rec.ItemID = c.getInt(c.getColumnIndex("i_item"));
            rec.CreateDate = c.getString(c.getColumnIndex("i_create"));
            rec.Type = c.getInt(c.getColumnIndex("i_type"));
            rec.PhotoPath = c.getString(c.getColumnIndex("i_photo"));
            rec.Invoice = c.getString(c.getColumnIndex("i_invoice"));
            rec.LatLng = c.getString(c.getColumnIndex("i_gps"));
            // The reserve columns are mapped as they are used: i_rev3 holds the address and i_rev4
            // the invoice JSON.
            rec.Address = c.getString(c.getColumnIndex("i_rev3"));
            rec.InvoiceJson = c.getString(c.getColumnIndex("i_rev4"));
            rec.rev5 = c.getString(c.getColumnIndex("i_rev5"));
            rec.rev6 = c.getString(c.getColumnIndex("i_rev6"));
            rec.Rate = c.getString(c.getColumnIndex("i_rate"));
        }
        c.close();
        helper.close();
        return rec;
    }

    /*---------------------------------------- checks and counts ----------------------------------------*/

    public static boolean accountTextExists(Context context, String title) {
        // True on the first matching row; the title must match exactly, as SQL equality compares
        // it.
        return exists(context, "SELECT _id FROM acc_table WHERE acctext=?", title);
    }

    public static boolean isItemExist(Context context, String name) {
        return exists(context, "SELECT _id FROM item_table WHERE itemtext=?", name);
    }

    public static boolean subKindTextExists(Context context, EKindMode mode, String text) {
        return exists(context, "SELECT _id FROM " + subKindTable(mode) + " WHERE kindstext=?", text);
    }

    /**
     * Only tests whether a row exists, so the query never needs more than the first row.
     */
    private static boolean exists(Context context, String sql, String value) {
        DatabaseHelper helper = new DatabaseHelper(context);
        Cursor c = helper.getDatabase().rawQuery(sql, new String[]{value});
        boolean found = c.moveToFirst();
        c.close();
        helper.close();
        return found;
    }

    public int countItemRecords(Context context, int itemId) {
        return count(context, "i_item=?", Integer.toString(itemId));
    }

    /**
     * Records of a sub-kind of this type (1 expense, 2 income).
     */
    public int countRecordsBySubKind(Context context, int subKindId, int type) {
        return count(context, "i_kinds=? AND i_type=?", Integer.toString(subKindId), Integer.toString(type));
    }

    public int countKindRecords(Context context, int kindId, int type) {
        return count(context, "i_kind=? AND i_type=?", Integer.toString(kindId), Integer.toString(type));
    }

    /**
     * where is joined into the SQL as given, so callers pass placeholders and bind values through
     * args. An empty result gives 0.
     */
    private int count(Context context, String where, String... args) {
        DatabaseHelper helper = new DatabaseHelper(context);
        Cursor c = helper.getDatabase().rawQuery("SELECT COUNT(_id) FROM rec_table WHERE " + where, args);
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        helper.close();
        return n;
    }

    /*--------------------------------------------- accounts ---------------------------------------------*/

    /**
     * Sets the balance from the stored initial amount and the account's records: incomes are
     * added and expenses (transfers and fees included) taken off, in the account's own currency,
     * as every record save changes it. The account's Money is set too.
     */
    public void recalculateAccountMoney(Context context, DataAccount account) {
        // Recomputes from scratch each time, so the balance does not depend on earlier stored
        // balances. Example: accinit "100", an expense of "30" and an income of "5" give 100 - 30
        // + 5 = 75.
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase database = helper.getDatabase();
        String[] id = {Integer.toString(account.ID)};
        // If the account row is missing the sum starts from "0" instead of accinit.
        String money = "0";
        Cursor c = database.rawQuery("SELECT accinit FROM acc_table WHERE _id=?", id);
        if (c.moveToFirst()) {
            money = c.getString(0);
        }
        c.close();
        c = database.rawQuery("SELECT i_type,i_money FROM rec_table WHERE i_account=?", id);
        while (c.moveToNext()) {
            // Only types "1" and "2" change the balance; a record with any other i_type is left
            // out of the sum.
            if ("1".equals(c.getString(0))) {
                money = DecimalUtils.subtract2(money, c.getString(1));
            } else if ("2".equals(c.getString(0))) {
                money = DecimalUtils.add2(money, c.getString(1));
            }
        }
        c.close();
        // Runs even when there are no records, so the initial amount also passes through add2
        // before it is stored.
        money = DecimalUtils.add2(money, "0");
        helper.updateField("acc_table", account.ID, "accmoney", money);
        helper.close();
        // The caller's model is updated too, so it matches the row without another read.
        account.Money = money;
    }

    /**
     * accsort: -1 hides the account, 0 shows it again.
     */
    public void updateAccountSort(Context context, DataAccount account, int order) {
        DatabaseHelper helper = new DatabaseHelper(context);
        // The value is written as text and the model is updated to match, so lists built from it
        // after this call agree with the table.
        helper.updateField("acc_table", account.ID, "accsort", Integer.toString(order));
        helper.close();
        account.Order = order;
    }

    /*---------------------------------------- backup and restore ----------------------------------------*/

    /**
     * The folder backups are written to and restored from: <storage>/valneria/backup.
     */
    public static File getBackupFolder() {
        // Not created here; copyFile and openWriter create missing folders when they write.
        return new File(PrefUtils.getStoragePath() + "/valneria/backup");
    }

    /**
     * Copies the database file to the backup folder under fileName (a .iDB file) and tells the
     * user where it went.
     */
    public boolean backup(Context context, String fileName) {
        // fileName is taken as given, so a name that already exists in the folder is overwritten.
        File target = new File(getBackupFolder(), fileName);
        boolean ok = copyDatabaseFile(context, target);
        showResult(context, ok ? context.getString(R.string.db_backup_ok, target.getPath())
                : context.getString(R.string.db_backup_fail, fileName));
        return ok;
    }

    /**
     * A backup in both formats, <name>_<time>.iDB and the older .sdb, with a short notice.
     */
    public boolean backupAll(Context context) {
        // Both files share one base name, so a pair made by one backup can be matched by its time
        // stamp.
        String base = DatabaseHelper.databaseName + "_" + DateUtils.getDateString(2);
        File folder = getBackupFolder();
        // Because && short-circuits, the .sdb file is written only when the .iDB copy succeeded;
        // ok is true only when both exist.
        boolean ok = copyDatabaseFile(context, new File(folder, base + ".iDB"))
                && writeOldFormat(context, new File(folder, base + ".sdb"));
        // A toast here, where backup and restore show a dialog; the path shown is the base name
        // without an extension.
        main.showToast(context, ok ? context.getString(R.string.db_backup_ok, folder.getPath() + "/" + base)
                : context.getString(R.string.db_backup_fail, base), false);
        return ok;
    }

    private boolean copyDatabaseFile(Context context, File target) {
        // Closed in finally only when it was created here, so a helper set by the caller stays
        // open.
        DatabaseHelper helper = dbHelper != null ? dbHelper : new DatabaseHelper(context);
        // Opening creates the file on first use.
        helper.getDatabase();
        // The path comes from the helper's own name, so it is the file behind the helper's
        // connection.
        File source = context.getDatabasePath(helper.getDatabaseName());
        try {
            copyFile(source, target);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (helper != dbHelper) helper.close();
        }
    }

    /**
     * The older format keeps dates as epoch seconds (ValneRiaDatabaseHelper.restoreTable).
     */
    private boolean writeOldFormat(Context context, File target) {
        // Deleted first so the table restores go into a new file rather than rows added to an old
        // one.
        target.delete();
        ValneRiaDatabaseHelper to = new ValneRiaDatabaseHelper(context, target.getAbsolutePath(),
                DatabaseHelper.DATABASE_VERSION);
        try {
            to.openDatabase();
            for (String table : TABLES) {
                // Each table is read from the live ledger and written into the file opened above.
                to.restoreTable(context, new DatabaseHelper(context), to, table);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on failure too, so a half-written file is not left open.
            to.closeDatabase();
            to.close();
        }
    }

    /**
     * Replaces the ledger with a backup file of the backup folder: a .iDB file of the current
     * format, or an older .sdb file whose dates are epoch seconds. The ledger is left as it was
     * when the file is not a ledger database.
     */
    public boolean restore(Context context, String fileName) {
        File source = new File(getBackupFolder(), fileName);
        // The format is chosen by extension alone, in any letter case; every other name is treated
        // as a current-format file.
        boolean oldFormat = fileName.toLowerCase().endsWith(".sdb");
        // Work on a copy, so the backup file itself is never opened for writing.
        File copy = new File(context.getCacheDir(), "restore" + (oldFormat ? ".sdb" : ".iDB"));
        DatabaseHelper to = dbHelper != null ? dbHelper : new DatabaseHelper(context);
        boolean ok;
        try {
            // A copy that fails, or a file that is not SQLite, throws and is caught below as a
            // failed restore.
            copyFile(source, copy);
            ok = oldFormat ? restoreOldFormat(context, copy, to) : restoreCurrentFormat(context, copy, to);
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        // The same ownership rule as copyDatabaseFile: only a helper made here is closed.
        if (to != dbHelper) to.close();
        // deleteDatabase removes the working copy along with any journal files SQLite made next to
        // it.
        context.deleteDatabase(copy.getAbsolutePath());
        if (ok) {
            // Widgets are refreshed only when the ledger actually changed.
            WidgetUpdater.updateWidgets();
        }
        showResult(context, context.getString(ok ? R.string.db_restore_ok : R.string.db_restore_fail, fileName));
        return ok;
    }

    private boolean restoreCurrentFormat(Context context, File file, DatabaseHelper to) {
        // Opened at the file's own version so that reading it leaves its schema as it is.
        DatabaseHelper from = new DatabaseHelper(context, file.getAbsolutePath(), fileVersion(file));
        try {
            // Checked before the ledger is touched, so a database of another app returns false
            // with no rows deleted.
            if (!hasLedgerTables(from.openReadableDatabase())) {
                return false;
            }
            SQLiteDatabase database = to.getDatabase();
            // copyTable inserts through the same connection, so the whole restore is one transaction.
            database.beginTransaction();
            try {
                for (String table : TABLES) {
                    // Rows are removed from every table before any is refilled, inside the
                    // transaction.
                    database.delete(table, null, null);
                }
                for (String table : TABLES) {
                    to.copyTable(from, to, table);
                }
                // If any copyTable throws, this line is skipped and endTransaction rolls back the
                // deletes as well; the exception then reaches restore as a failure.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return true;
        } finally {
            from.close();
        }
    }

    /**
     * The scratch file sits in the cache folder and is deleted in finally, whether the import
     * succeeds or not.
     */
    private boolean restoreOldFormat(Context context, File file, DatabaseHelper to) throws Exception {
        ValneRiaDatabaseHelper from = new ValneRiaDatabaseHelper(context, file.getAbsolutePath(), fileVersion(file));
        // The file is converted into a scratch ledger first, which then replaces the ledger in one
        // transaction, so a table that fails to import leaves the ledger as it was.
        File converted = new File(context.getCacheDir(), "restore-converted.iDB");
        DatabaseHelper scratch = new DatabaseHelper(context, converted.getAbsolutePath(), DatabaseHelper.DATABASE_VERSION);
        try {
            SQLiteDatabase source = from.openDatabase();
            if (!hasLedgerTables(source)) {
                return false;
            }
            // LIMIT 0 returns the column names with no rows, and getColumnIndex gives -1 when
            // i_rate is absent.
            Cursor c = source.rawQuery("SELECT * FROM rec_table LIMIT 0", null);
            boolean hasRates = c.getColumnIndex("i_rate") >= 0;
            c.close();
            // The scratch helper creates the current schema; any rows it starts with are cleared
            // so only the file's rows reach the ledger.
            SQLiteDatabase database = scratch.getDatabase();
            database.beginTransaction();
            try {
                for (String table : TABLES) {
                    database.delete(table, null, null);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            for (String table : TABLES) {
                // The import reads the file through from and writes into scratch, table by table,
                // outside any transaction; an exception here ends the method before the ledger is
                // replaced.
                from.importTable(context, from, scratch, table);
            }
            // Records of a file without i_rate take their account's rate.
            if (!hasRates) {
                from.fixRecordRates(scratch);
            }
            // The converted file goes through the same table check and single-transaction swap as
            // a .iDB restore.
            return restoreCurrentFormat(context, converted, to);
        } finally {
            from.closeDatabase();
            from.close();
            scratch.close();
            context.deleteDatabase(converted.getAbsolutePath());
        }
    }

    /**
     * Counts matches so that a file lacking any one of the seven tables is refused. Example: a
     * file with six of them gives found 6, which is not 7.
     */
    private static boolean hasLedgerTables(SQLiteDatabase database) {
        int found = 0;
        for (String table : TABLES) {
            Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{table});
            if (c.moveToFirst()) found++;
            c.close();
        }
        return found == TABLES.length;
    }

    /**
     * The file's own schema version (at least 1), so opening it never runs an upgrade or downgrade.
     */
    private static int fileVersion(File file) {
        // Opened read-only, so reading the version cannot change the file.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);
        int version = database.getVersion();
        database.close();
        // A database whose version was never set reports 0, and this returns 1 for it.
        return Math.max(version, 1);
    }

    /**
     * Overwrites target if it exists. Streams are closed by try-with-resources on success and on
     * failure.
     */
    private static void copyFile(File source, File target) throws IOException {
        File folder = target.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void showResult(Context context, String message) {
        DialogHelper.showAlertDialog(context, context.getString(R.string.db_title), message);
    }

    /*---------------------------------------------- export ----------------------------------------------*/

    /**
     * Writes the records (all, or those from startDate to endDate, "yyyy/MM/dd") as an Excel XML
     * spreadsheet into <storage>/valneria/export.
     */
    public boolean exportXml(Context context, String fileName, String startDate, String endDate) {
        // The query runs before the file is opened, so a failed query does not create or overwrite
        // the file.
        File target = new File(getExportFolder(), fileName);
        boolean ok;
        try {
            List<String[]> rows = exportRows(context, startDate, endDate);
            try (Writer w = openWriter(target)) {
                // The processing instruction lets the file open as a spreadsheet rather than as
                // plain XML.
                w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n");
                w.write("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
                        + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n");
                w.write("<Worksheet ss:Name=\"" + xml(context.getString(R.string.db_sheet_name)) + "\">\n<Table>\n");
                for (int r = 0; r < rows.size(); r++) {
                    w.write("<Row>");
                    String[] row = rows.get(r);
                    for (int i = 0; i < row.length; i++) {
                        // Amount and rate are numbers below the header row.
                        boolean number = r > 0 && (i == 6 || i == 7) && DecimalUtils.isNumeric(row[i]);
                        // Every value is escaped with xml(), so an '&' or '<' in a remark cannot
                        // break the markup.
                        w.write("<Cell><Data ss:Type=\"" + (number ? "Number" : "String") + "\">"
                                + xml(row[i]) + "</Data></Cell>");
                    }
                    w.write("</Row>\n");
                }
                w.write("</Table>\n</Worksheet>\n</Workbook>\n");
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        showResult(context, ok ? context.getString(R.string.db_export_ok, target.getPath())
                : context.getString(R.string.db_export_fail, fileName));
        return ok;
    }

    /**
     * The same rows as exportXml, as a UTF-8 CSV file (with a byte order mark for Excel).
     */
    public boolean exportCsv(Context context, String fileName, String startDate, String endDate) {
        File target = new File(getExportFolder(), fileName);
        boolean ok;
        try {
            List<String[]> rows = exportRows(context, startDate, endDate);
            try (Writer w = openWriter(target)) {
                // The byte order mark is written first as one character, which UTF-8 encodes as
                // the first three bytes of the file.
                w.write('\uFEFF');
                for (String[] row : rows) {
                    for (int i = 0; i < row.length; i++) {
                        // Commas go only between fields, so each row has exactly as many fields as
                        // its array.
                        if (i > 0) w.write(',');
                        w.write(csv(row[i]));
                    }
                    // CRLF ends each row; fields with line breaks are quoted by csv(), so they
                    // stay in their row.
                    w.write("\r\n");
                }
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        showResult(context, ok ? context.getString(R.string.db_export_ok, target.getPath())
                : context.getString(R.string.db_export_fail, fileName));
        return ok;
    }

    public static File getExportFolder() {
        return new File(PrefUtils.getStoragePath() + "/valneria/export");
    }

    /**
     * Header row, then one row per record by date: date, type, kind, sub-kind, account, item,
     * amount, rate, remark, invoice.
     */
    private List<String[]> exportRows(Context context, String startDate, String endDate) {
        // Titles are loaded once per table, keyed by _id as text, so each record's lookup needs no
        // further query.
        Map<String, String> expenseKinds = titles(context, "kind_table", "kindtext");
        Map<String, String> expenseSubKinds = titles(context, "kinds_table", "kindstext");
        Map<String, String> incomeKinds = titles(context, "in_kind_table", "kindtext");
        Map<String, String> incomeSubKinds = titles(context, "in_kinds_table", "kindstext");
        Map<String, String> accounts = titles(context, "acc_table", "acctext");
        Map<String, String> items = titles(context, "item_table", "itemtext");

        List<String[]> rows = new ArrayList<>();
        // The header has ten entries, the same count and order as each data row below.
        rows.add(new String[]{context.getString(R.string.db_col_date), context.getString(R.string.db_col_type),
                context.getString(R.string.db_col_kind), context.getString(R.string.db_col_subkind),
                context.getString(R.string.db_col_account), context.getString(R.string.db_col_item),
                context.getString(R.string.db_col_money), context.getString(R.string.db_col_rate),
                context.getString(R.string.db_col_remark), context.getString(R.string.db_col_invoice)});

        // i_rev1 is selected only to mark transfers; it is not written to any column.
        String sql = "SELECT i_date,i_type,i_kind,i_kinds,i_account,i_item,i_money,i_rate,i_remark,i_invoice,i_rev1"
                + " FROM rec_table";
        String[] args = null;
        // Both bounds are needed for the filter; if either is null, every record is exported.
        // Dates compare as text, inclusive at both ends, which orders correctly for zero-padded
        // "yyyy/MM/dd".
        if (startDate != null && endDate != null) {
            sql += " WHERE i_date>=? AND i_date<=?";
            args = new String[]{startDate, endDate};
        }
        DatabaseHelper helper = new DatabaseHelper(context);
        // Records of the same date keep the order of their i_create values.
        Cursor c = helper.getDatabase().rawQuery(sql + " ORDER BY i_date, i_create", args);
        while (c.moveToNext()) {
            // Income is picked by i_type "2", and the kind and sub-kind names then come from the
            // income tables; any other type uses the expense tables.
            boolean income = "2".equals(c.getString(1));
            // i_rev1 "1" marks a transfer and overrides the type label, though the kind columns
            // still follow i_type.
            String type = "1".equals(c.getString(10)) ? context.getString(R.string.db_type_transfer)
                    : context.getString(income ? R.string.db_type_income : R.string.db_type_expense);
            // An id with no matching row gives null from the map, which label turns into an empty
            // cell.
            rows.add(new String[]{c.getString(0), type,
                    label((income ? incomeKinds : expenseKinds).get(c.getString(2))),
                    label((income ? incomeSubKinds : expenseSubKinds).get(c.getString(3))),
                    label(accounts.get(c.getString(4))), label(items.get(c.getString(5))),
                    label(c.getString(6)), label(c.getString(7)), label(c.getString(8)), label(c.getString(9))});
        }
        c.close();
        helper.close();
        return rows;
    }

    private Map<String, String> titles(Context context, String table, String column) {
        Map<String, String> titles = new HashMap<>();
        DatabaseHelper helper = new DatabaseHelper(context);
        // table and column are joined into the SQL, so only the fixed names passed by exportRows
        // are used.
        Cursor c = helper.getDatabase().rawQuery("SELECT _id," + column + " FROM " + table, null);
        while (c.moveToNext()) {
            titles.put(c.getString(0), c.getString(1));
        }
        c.close();
        helper.close();
        return titles;
    }

    private static String label(String value) {
        // Keeps xml() and csv() from receiving null, since both call methods on their argument.
        return value == null ? "" : value;
    }

    private static Writer openWriter(File target) throws IOException {
        File folder = target.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        // UTF-8 is set explicitly so the output does not depend on the device's default charset;
        // FileOutputStream replaces any file with this name.
        return new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.UTF_8);
    }

    private static String xml(String value) {
        // '&' is replaced first so the entities added after it are not escaped again. Example:
        // a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String csv(String value) {
        // Only values holding a comma, quote or line break are quoted, and their quotes are
        // doubled. Example: a"b,c becomes "a""b,c".
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    private static String kindTable(EKindMode mode) {
        // Anything other than income falls back to the expense table.
        return mode == EKindMode.income ? "in_kind_table" : "kind_table";
    }

    private static String subKindTable(EKindMode mode) {
        // Uses the same income test as kindTable, so a kind and its sub-kinds always come from the
        // same side.
        return mode == EKindMode.income ? "in_kinds_table" : "kinds_table";
    }
}
