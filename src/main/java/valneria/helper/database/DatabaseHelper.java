/*
 * Keeps the ledger's SQLite database in seven tables: records, expense and income kinds with their
 * sub-kinds, accounts and items. The tables are created on first open and, for the app's own
 * database, filled with a default set. copyTable and migrateRecords read every row of a table
 * through another helper and insert reshaped rows through a second one. The db field holds the
 * handle last opened by openReadableDatabase, queryTable, countRecords or getDatabase, and
 * closeDatabase closes it; write helpers go through getDatabase, so they work again after a close.
 * Deletes that would leave orphans remove records first, inside one transaction.
 */
package valneria.helper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import valneria.utils.PrefUtils;
import valneria.utils.DialogHelper;
import valneria.utils.DateUtils;
import valneria.model.DataCycle;

import com.lib.valneria.R;

import java.sql.Date;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name of the app's ledger database under databases/; backups and exports are named after it.
     */
    public static String databaseName = "ValneRia";
    public static final int DATABASE_VERSION = 1;

    public SQLiteDatabase db;
    private Context context;
    // Only the app's own database gets the default kinds, account and item on creation.
    private boolean seedDefaults;

    /**
     * Opens the database at dbPath with the given version. context stays null and seedDefaults
     * stays false, so onCreate only creates the tables.
     */
    public DatabaseHelper(Context context, String dbPath, int dbVer) {
        super(context, dbPath, null, dbVer);
    }

    /**
     * The app's ledger database.
     */
    public DatabaseHelper(Context context) {
        super(context, databaseName, null, DATABASE_VERSION);
        this.context = context;
        this.seedDefaults = true;
    }

    /**
     * Copies every row of tableName from oriDB into dbHelper's database, fixing columns per table
     * on the way; this instance's own fields are not used. Each column is read with getString, so
     * values arrive as text and SQLite's column affinity converts them on insert. Rows are
     * inserted one by one without a transaction, and a row whose insert fails only gets -1 back
     * and is skipped silently. oriDB is closed at the end, also when the table is empty.
     */
    public void copyTable(DatabaseHelper oriDB, DatabaseHelper dbHelper, String tableName) {
        Cursor cursor = oriDB.queryTable(tableName);
        // getReadableDatabase returns a writable handle unless the database can only be opened
        // read-only, so the inserts below go through it.
        SQLiteDatabase db = dbHelper.openReadableDatabase();

        if (cursor.moveToFirst()) { // data?
            do {
                // Create the new row
                ContentValues values = new ContentValues();

                // Loop through all the columns
                for (int x = 0; x < cursor.getColumnCount(); x++) {
                    String value = cursor.getString(x);
                    values.put(cursor.getColumnName(x), value);
                }

                // The renames and defaults below reshape each row to fit the columns that
                // createTables defines.
                if (tableName.equalsIgnoreCase("item_table")) {
                    if (values.containsKey("itemsort")) {
                        // rename itemsort to rev1
                        String strValue = values.getAsString("itemsort");
                        values.remove("itemsort");
                        values.put("rev1", strValue);
                    }
                } else if (tableName.equalsIgnoreCase("acc_table")) {
                    // An icon value gains an "m" prefix unless it already contains "m" anywhere:
                    // "3" becomes "m3" and "m3" stays. A missing or null icon becomes "m1".
                    if (values.containsKey("accpic") && values.getAsString("accpic") != null) {
                        String strValue = values.getAsString("accpic");
                        values.remove("accpic");
                        if (strValue.indexOf("m") >= 0) // contains 'm'?
                            values.put("accpic", strValue);
                        else
                            values.put("accpic", "m" + strValue);
                    } else {
                        values.put("accpic", "m1");
                    }
                    if (values.containsKey("accsort")) {
                        String strValue = values.getAsString("accsort");
                        values.remove("accsort");
                        int value = 0;
                        // Non-empty text is parsed as an integer, so "5" gives 5, and non-numeric
                        // text throws NumberFormatException out of the copy. Empty or null gives
                        // 0.
                        if (PrefUtils.isEmpty(strValue) == false) {
                            value = Integer.valueOf(strValue);
                        }
                        values.put("accsort", value);
                    } else {
                        values.put("accsort", 0);
                    }
                } else if (tableName.equalsIgnoreCase("kind_table") ||
                        tableName.equalsIgnoreCase("kinds_table") ||
                        tableName.equalsIgnoreCase("in_kind_table") ||
                        tableName.equalsIgnoreCase("in_kinds_table")) {
                    if (values.containsKey("premoney")) {
                        String strValue = values.getAsString("premoney");
                        values.remove("premoney");
                        if (PrefUtils.isEmpty(strValue)) { // empty?
                            strValue = "0"; // set default 0
                        }
                        values.put("premoney", strValue);
                    } else {
                        values.put("premoney", 0);
                    }
                    // Whatever the source held, rate ends as "1" in both branches.
                    if (values.containsKey("rate")) {
                        values.put("rate", "1");
                    } else {
                        values.put("rate", "1");
                    }
                    // An empty sort becomes 0; otherwise getAsInteger converts the text, so "7"
                    // gives 7.
                    if (values.containsKey("sort")) {
                        int value = 0;
                        if (PrefUtils.isEmpty(values.getAsString("sort")) == false) {
                            value = values.getAsInteger("sort");
                        }
                        values.put("sort", value);
                    } else {
                        values.put("sort", 0);
                    }
                    // Only the two top-level kind tables get a default icon, k99 for expense kinds
                    // and i99 for income kinds; sub-kind tables keep their pic as copied.
                    if (tableName.equalsIgnoreCase("kind_table")) {
                        if (values.containsKey("pic")) {
                            if (PrefUtils.isEmpty(values.getAsString("pic"))) { // empty?
                                values.remove("pic");
                                values.put("pic", "k99"); // set default k99
                            }
                        } else {
                            values.put("pic", "k99");
                        }
                    }
                    if (tableName.equalsIgnoreCase("in_kind_table")) {
                        if (values.containsKey("pic")) {
                            if (PrefUtils.isEmpty(values.getAsString("pic"))) { // empty?
                                values.remove("pic");
                                values.put("pic", "i99"); // set default i99
                            }
                        } else {
                            values.put("pic", "i99");
                        }
                    }
                }
                // insert into new DB and skip to next row
                db.insert(tableName, null, values);
            }
            while (cursor.moveToNext()); // move to next row
        }
        cursor.close();
        oriDB.close();
    }

    /**
     * Copies a table like copyTable, but inside one transaction; for rec_table it also converts
     * dates, renames columns and reports progress through DialogHelper. A failed insert throws,
     * which skips setTransactionSuccessful, so endTransaction rolls back every row of this table.
     * The cursor and oriDB are then closed and a new Exception carrying only the message is
     * thrown. An empty table inserts nothing and starts no transaction.
     */
    public void migrateRecords(Context context, DatabaseHelper oriDB, DatabaseHelper dbHelper, String tableName) throws Exception {
        Cursor cursor = oriDB.queryTable(tableName);
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        // nTotal is never zero when the loop runs, because moveToFirst succeeded, so the
        // percentage below cannot divide by zero.
        int nTotal = cursor.getCount();
        int nProgress = 0;

        if (cursor.moveToFirst()) { // data?
            db.beginTransaction();
            try {
                do {
                    // Create the new row
                    ContentValues values = new ContentValues();

                    // Loop through all the columns
                    for (int x = 0; x < cursor.getColumnCount(); x++) {
                        String value = cursor.getString(x);
                        if (tableName.equalsIgnoreCase("rec_table")) {
                            // Columns are picked by position, so the source must have its date
                            // columns at indexes 2 and 8. Millisecond values become seconds by
                            // integer division, so "86400000" becomes "86400". Text that is not a
                            // number fails parseLong and is kept unchanged, because the exception
                            // is caught.
                            if (x == 2 || x == 8) { // i_date: 2, i_create: 8, i_type: 9
                                try {
                                    if (PrefUtils.isEmpty(value) == false) {
                                        long time = Long.parseLong(value);
                                        DateFormat.format("MM/dd/yyyy", new Date(time)).toString();
                                        value = Long.toString(time / 1000); // 改為將毫秒轉換成秒
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        values.put(cursor.getColumnName(x), value);
                    }

                    if (tableName.equalsIgnoreCase("rec_table")) {
                        // An empty or missing GPS value becomes "0,0".
                        if (values.containsKey("i_gps")) {
                            String strValue = values.getAsString("i_gps");
                            values.remove("i_gps");
                            if (PrefUtils.isEmpty(strValue)) {
                                strValue = "0,0"; // set default
                            }
                            values.put("i_gps", strValue);
                        } else {
                            values.put("i_gps", "0,0");
                        }
                        // A null or empty i_rev2 becomes "", so the column never receives null.
                        if (values.containsKey("i_rev2")) {
                            String strValue = "";
                            if (PrefUtils.isEmpty(values.getAsString("i_rev2")) == false) {
                                strValue = values.getAsString("i_rev2");
                            }
                            values.put("i_rev2", strValue);
                        } else {
                            values.put("i_rev2", "");
                        }
                        // The source's rev3 to rev6 move to i_rev3 to i_rev6, and rev7 below
                        // becomes i_rate.
                        if (values.containsKey("rev3")) {
                            String strValue = values.getAsString("rev3");
                            values.remove("rev3");
                            values.put("i_rev3", strValue);
                        }
                        if (values.containsKey("rev4")) {
                            String strValue = values.getAsString("rev4");
                            values.remove("rev4");
                            values.put("i_rev4", strValue);
                        }
                        if (values.containsKey("rev5")) {
                            String strValue = values.getAsString("rev5");
                            values.remove("rev5");
                            values.put("i_rev5", strValue);
                        }
                        if (values.containsKey("rev6")) {
                            String strValue = values.getAsString("rev6");
                            values.remove("rev6");
                            values.put("i_rev6", strValue);
                        }
                        if (values.containsKey("rev7")) {
                            String strValue = values.getAsString("rev7");
                            values.remove("rev7");
                            values.put("i_rate", strValue);
                        } else {
                            // Without rev7, an empty i_rate on a row whose i_kind is not "0" is
                            // set to 1. For i_kind "0", both i_rate and i_gps are dropped so the
                            // target's column defaults apply. A null i_kind throws here and rolls
                            // the table back.
                            if (values.containsKey("i_rate")) { // check whether i_rate is valid
                                String i_kind = values.getAsString("i_kind");
                                if (PrefUtils.isEmpty(values.getAsString("i_rate")) &&
                                        i_kind.equalsIgnoreCase("0") == false) {
                                    values.put("i_rate", 1); // set default 1
                                } else if (i_kind.equalsIgnoreCase("0")) {
                                    // i_kind 0: drop i_rate and i_gps
                                    values.remove("i_rate");
                                    values.remove("i_gps");
                                }
                            }
                        }
                        // The percentage is taken before the row is counted, so 4 rows report 0,
                        // 25, 50 and 75, and 100 is never reached inside the loop.
                        DialogHelper.updateProgressText(context, (nProgress * 100) / nTotal);
                        nProgress++;
                    }

                    // copy record into new DB
                    long newId = db.insert(tableName, null, values);
                    if (newId < 0) {
                        throw new Exception("Could not insert row");
                    }
                } while (cursor.moveToNext()); // move to next row
                db.setTransactionSuccessful();

            } catch (Exception e) {
                cursor.close();
                oriDB.close();
                throw new Exception(e.getMessage());
            } finally {
                db.endTransaction();
            }
        }

        cursor.close();
        oriDB.close();
    }

    /**
     * All seven tables are built in one try block. If one statement fails, the error is only
     * printed and the tables after it are not created. The defaults on the rev and rate columns
     * fill values that inserts leave out.
     */
    public void createTables(SQLiteDatabase db) {

        try {
            db.execSQL("CREATE TABLE rec_table (_id INTEGER primary key autoincrement, i_money text, i_date datetime, i_kind Text, i_kinds Text, i_account Text, i_remark Text,  i_item Text, i_create datetime , i_type Text, i_photo Text, i_invoice Text, i_rev1 Text, i_gps Text DEFAULT '', i_rev2 Text  DEFAULT '', i_rev3 TEXT  DEFAULT '', i_rev4 TEXT  DEFAULT '', i_rev5 TEXT  DEFAULT '', i_rev6 TEXT  DEFAULT '', i_rate TEXT  DEFAULT '1')");
            db.execSQL("CREATE TABLE kind_table (_id INTEGER primary key autoincrement,  kindtext text,premoney Integer DEFAULT 0,rate text DEFAULT '1',pic text DEFAULT '', sort Integer DEFAULT 0,rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')");
            db.execSQL("CREATE TABLE kinds_table (_id INTEGER primary key autoincrement,  kindid INTEGER,kindstext TEXT,premoney Integer DEFAULT 0,rate text DEFAULT '1',pic text DEFAULT '',sort Integer DEFAULT 0,rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')");
            db.execSQL("CREATE TABLE in_kind_table (_id INTEGER primary key autoincrement,  kindtext text,premoney Integer DEFAULT 0,rate text  DEFAULT '1',pic text  DEFAULT '',sort Integer  DEFAULT 0,rev1 text  DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')");
            db.execSQL("CREATE TABLE in_kinds_table (_id INTEGER primary key autoincrement,  kindid INTEGER,kindstext TEXT,premoney Integer DEFAULT 0,rate text DEFAULT '1',pic text DEFAULT '',sort Integer DEFAULT 0,rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')");
            db.execSQL("CREATE TABLE acc_table (_id INTEGER primary key autoincrement,  acctext text,accrate TEXT,accnote TEXT,accmoney TEXT,accsort INTEGER DEFAULT 0,accpic TEXT,accinit TEXT DEFAULT '1',rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')");
            db.execSQL("CREATE TABLE item_table (_id INTEGER primary key autoincrement,  itemtext text, rev1 text DEFAULT '', rev2 text  DEFAULT '', rev3 text DEFAULT '')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the handle in db as well as returning it, so closeDatabase can close it later.
     */
    public SQLiteDatabase openReadableDatabase() {
        db = getReadableDatabase();
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; later opens leave existing rows
        // alone.
        createTables(db);
        if (seedDefaults) insertDefaults(db);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Rollback journal, as in ValneRiaDatabaseHelper, so the file alone holds every committed
        // row when it is copied for a backup.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    }

    /**
     * Drops all tables and creates them again
     */
    public void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS rec_table");
        db.execSQL("DROP TABLE IF EXISTS kind_table");
        db.execSQL("DROP TABLE IF EXISTS kinds_table");
        db.execSQL("DROP TABLE IF EXISTS acc_table");
        db.execSQL("DROP TABLE IF EXISTS item_table");
        db.execSQL("DROP TABLE IF EXISTS in_kind_table");
        db.execSQL("DROP TABLE IF EXISTS in_kinds_table");

        // Recreating goes through onCreate, so the app's own database is seeded with the defaults
        // again, while a helper built with the path constructor gets empty tables.
        onCreate(db);
    }

    /**
     * Closes only the last handle stored in db; a later getDatabase or query reopens the database.
     */
    public void closeDatabase() {
        if (db != null)
            db.close();
    }

    /**
     * Counts the rows of rec_table by running a full query; -1 is returned only if the query gave
     * no cursor.
     */
    public int countRecords() {
        int totalRecords = -1;

        db = getReadableDatabase();
        Cursor cursor = db.query("rec_table", null, null, null, null, null, null);
        if (cursor != null) {
            totalRecords = cursor.getCount();
            cursor.close();
        }

        return totalRecords;
    }

    /**
     * Returns every row and column of the table; the caller owns the cursor and must close it.
     */
    public Cursor queryTable(String tableName) {

        db = getReadableDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        return cursor;
    }

    /**
     * The open database; callers may close it, and the next call opens it again.
     */
    public SQLiteDatabase getDatabase() {
        db = getWritableDatabase();
        return db;
    }

    /**
     * The plainest set the record screens need: kinds with sub-kinds of each type, one account and
     * one item (the screens refuse to delete the last of each).
     */
    public void insertDefaults(SQLiteDatabase db) {
        // Each row lists the kind name, its icon and then its sub-kinds. That gives three expense
        // kinds with three, one and one sub-kinds, and two income kinds with one sub-kind each.
        String[][] expense = {
                {context.getString(R.string.db_kind_food), "k1", context.getString(R.string.db_subkind_breakfast),
                        context.getString(R.string.db_subkind_lunch), context.getString(R.string.db_subkind_dinner)},
                {context.getString(R.string.db_kind_traffic), "k2", context.getString(R.string.db_subkind_traffic)},
                {context.getString(R.string.db_kind_other), "k3", context.getString(R.string.db_subkind_other)}};
        String[][] income = {
                {context.getString(R.string.db_kind_salary), "i1", context.getString(R.string.db_subkind_salary)},
                {context.getString(R.string.db_kind_other), "i2", context.getString(R.string.db_subkind_other)}};
        insertDefaultKinds(db, "kind_table", "kinds_table", expense);
        insertDefaultKinds(db, "in_kind_table", "in_kinds_table", income);

        // The default cash account has rate 1, a balance of 0, accinit "0" and icon m1.
        ContentValues account = new ContentValues();
        account.put("acctext", context.getString(R.string.db_account_cash));
        account.put("accrate", "1");
        account.put("accnote", "");
        account.put("accmoney", "0");
        account.put("accsort", 0);
        account.put("accpic", "m1");
        account.put("accinit", "0");
        db.insert("acc_table", null, account);

        ContentValues item = new ContentValues();
        item.put("itemtext", context.getString(R.string.db_item_default));
        db.insert("item_table", null, item);
    }

    /**
     * The kind's new _id becomes the kindid of each of its sub-kinds, linking them. If the kind's
     * insert fails it returns -1, and the sub-kinds would carry that -1.
     */
    private void insertDefaultKinds(SQLiteDatabase db, String kindTable, String subKindTable, String[][] kinds) {
        for (String[] kind : kinds) {
            ContentValues values = new ContentValues();
            values.put("kindtext", kind[0]);
            values.put("pic", kind[1]);
            long kindId = db.insert(kindTable, null, values);
            for (int i = 2; i < kind.length; i++) {
                ContentValues sub = new ContentValues();
                sub.put("kindid", kindId);
                sub.put("kindstext", kind[i]);
                db.insert(subKindTable, null, sub);
            }
        }
    }

    /**
     * UPDATE table SET column=value WHERE _id=id.
     */
    public void updateField(String table, int id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // The id is passed as a bound argument, and the value is stored as text whatever the
        // column's type.
        getDatabase().update(table, values, "_id=?", new String[]{Integer.toString(id)});
    }

    public void deleteById(String table, int id) {
        getDatabase().delete(table, "_id=?", new String[]{Integer.toString(id)});
    }

    public void addItem(String text) {
        ContentValues values = new ContentValues();
        values.put("itemtext", text);
        getDatabase().insert("item_table", null, values);
    }

    /**
     * Deletes the item and the records filed under it.
     */
    public void deleteItem(int itemId) {
        SQLiteDatabase database = getDatabase();
        String[] args = {Integer.toString(itemId)};
        // Records are deleted before the item, both in one transaction, so an exception leaves
        // both tables as they were.
        database.beginTransaction();
        try {
            database.delete("rec_table", "i_item=?", args);
            database.delete("item_table", "_id=?", args);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void addExpenseSubKind(int kindId, String text) {
        addSubKind("kinds_table", kindId, text);
    }

    public void addIncomeSubKind(int kindId, String text) {
        addSubKind("in_kinds_table", kindId, text);
    }

    /**
     * kindId links the new sub-kind to its parent kind's _id; the expense and income wrappers
     * above only choose the table.
     */
    private void addSubKind(String table, int kindId, String text) {
        ContentValues values = new ContentValues();
        values.put("kindid", kindId);
        values.put("kindstext", text);
        getDatabase().insert(table, null, values);
    }

    /**
     * Deletes a sub-kind (type 1 expense, 2 income) and its records.
     */
    public void deleteSubKind(int subKindId, int type) {
        SQLiteDatabase database = getDatabase();
        String id = Integer.toString(subKindId);
        database.beginTransaction();
        try {
            database.delete("rec_table", "i_kinds=? AND i_type=?", new String[]{id, Integer.toString(type)});
            // Any type other than 1 picks the income table, while records are matched on the type
            // given. For example, type 2 deletes rec_table rows with that i_kinds and i_type=2,
            // then the in_kinds_table row.
            database.delete(type == 1 ? "kinds_table" : "in_kinds_table", "_id=?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes a kind (type 1 expense, 2 income) with its sub-kinds and records.
     */
    public void deleteKind(int kindId, int type) {
        SQLiteDatabase database = getDatabase();
        String id = Integer.toString(kindId);
        database.beginTransaction();
        try {
            // Records go first, then the kind's sub-kinds by kindid, then the kind itself, and all
            // three are committed together.
            database.delete("rec_table", "i_kind=? AND i_type=?", new String[]{id, Integer.toString(type)});
            database.delete(type == 1 ? "kinds_table" : "in_kinds_table", "kindid=?", new String[]{id});
            database.delete(type == 1 ? "kind_table" : "in_kind_table", "_id=?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the account and every record on it.
     */
    public void deleteAccountData(int accountId) {
        SQLiteDatabase database = getDatabase();
        String[] args = {Integer.toString(accountId)};
        database.beginTransaction();
        try {
            // Uses the same transaction pattern as deleteItem, with records matched on i_account.
            database.delete("rec_table", "i_account=?", args);
            database.delete("acc_table", "_id=?", args);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A new account's balance starts at its initial amount. The card number goes to rev1 (the
     * e-invoice sync matches carriers on it) and rev2 holds the JSON of DataAccount.getRev2().
     */
    public void insertAccount(String title, String rate, String remark, String icon, String initMoney,
                              String cardNo, String rev2) {
        ContentValues values = accountValues(title, rate, remark, icon, initMoney, cardNo, rev2);
        // accountValues already sets accinit, and the insert also copies it to accmoney, so "100"
        // starts the balance at "100". accsort takes its column default of 0.
        values.put("accmoney", initMoney);
        getDatabase().insert("acc_table", null, values);
    }

    /**
     * Leaves the balance as it is: callers recalculate it when the initial amount changed.
     */
    public void updateAccount(String id, String title, String rate, String remark, String icon, String initMoney,
                              String cardNo, String rev2) {
        ContentValues values = accountValues(title, rate, remark, icon, initMoney, cardNo, rev2);
        getDatabase().update("acc_table", values, "_id=?", new String[]{id});
    }

    /**
     * Shared by insert and update so both write the same columns; accmoney is left to the caller.
     */
    private ContentValues accountValues(String title, String rate, String remark, String icon, String initMoney,
                                        String cardNo, String rev2) {
        ContentValues values = new ContentValues();
        values.put("acctext", title);
        values.put("accrate", rate);
        values.put("accnote", remark);
        values.put("accpic", icon);
        values.put("accinit", initMoney);
        values.put("rev1", cardNo);
        values.put("rev2", rev2);
        return values;
    }

    /**
     * Inserts an expense (i_type 1). rev1 is "1" for a transfer row, "2" for a transfer fee and
     * "0" otherwise; the address goes to i_rev3, the invoice detail JSON to i_rev4, store and pay
     * to i_rev5 and i_rev6.
     */
    public long insertExpense(String money, String date, String kind, String kinds, String account, String remark,
                              String item, String create, String photo, String invoice, String gps, String address,
                              String rev1, String rate, String invoiceJson, String store, String pay) {
        ContentValues values = recordValues(money, date, kind, kinds, account, remark, item, create, photo,
                invoice, gps, address, rate);
        values.put("i_type", "1");
        values.put("i_rev1", rev1);
        values.put("i_rev4", invoiceJson);
        values.put("i_rev5", store);
        values.put("i_rev6", pay);
        // insertOrThrow throws SQLException instead of returning -1, so a returned id is a real
        // row id.
        return getDatabase().insertOrThrow("rec_table", null, values);
    }

    /**
     * Inserts an income (i_type 2); the arguments mean what they mean for insertExpense.
     */
    public long insertIncome(String money, String date, String kind, String kinds, String account, String remark,
                             String item, String create, String photo, String invoice, String gps, String address,
                             String rev1, String rate) {
        ContentValues values = recordValues(money, date, kind, kinds, account, remark, item, create, photo,
                invoice, gps, address, rate);
        values.put("i_type", "2");
        values.put("i_rev1", rev1);
        return getDatabase().insertOrThrow("rec_table", null, values);
    }

    public void updateExpense(String id, String money, String date, String kind, String kinds, String account,
                              String remark, String item, String create, String photo, String invoice, String gps,
                              String address, String rate, String invoiceJson, String store, String pay) {
        // i_rev1 is not in this update, so an edited row keeps its transfer flag.
        ContentValues values = recordValues(money, date, kind, kinds, account, remark, item, create, photo,
                invoice, gps, address, rate);
        values.put("i_type", "1");
        values.put("i_rev4", invoiceJson);
        values.put("i_rev5", store);
        values.put("i_rev6", pay);
        getDatabase().update("rec_table", values, "_id=?", new String[]{id});
    }

    public void updateIncome(String id, String money, String date, String kind, String kinds, String account,
                             String remark, String item, String create, String photo, String invoice, String gps,
                             String address, String rate) {
        ContentValues values = recordValues(money, date, kind, kinds, account, remark, item, create, photo,
                invoice, gps, address, rate);
        values.put("i_type", "2");
        getDatabase().update("rec_table", values, "_id=?", new String[]{id});
    }

    private ContentValues recordValues(String money, String date, String kind, String kinds, String account,
                                       String remark, String item, String create, String photo, String invoice,
                                       String gps, String address, String rate) {
        // Holds the columns shared by expenses and incomes, with the address stored in i_rev3;
        // callers add the type-specific columns.
        ContentValues values = new ContentValues();
        values.put("i_money", money);
        values.put("i_date", date);
        values.put("i_kind", kind);
        values.put("i_kinds", kinds);
        values.put("i_account", account);
        values.put("i_remark", remark);
        values.put("i_item", item);
        values.put("i_create", create);
        values.put("i_photo", photo);
        values.put("i_invoice", invoice);
        values.put("i_gps", gps);
        values.put("i_rev3", address);
        values.put("i_rate", rate);
        return values;
    }

    /**
     * Writes a due recurring entry as a record dated its LastUpdateDate. The balance is the
     * caller's to change.
     */
    public void addCycleRecord(DataCycle cycle) {
        // create is the time of writing from DateUtils.getDateString(1), while the record's date
        // is the cycle's LastUpdateDate.
        String money = cycle.Money, date = cycle.LastUpdateDate, kind = Integer.toString(cycle.KindID),
                kinds = Integer.toString(cycle.SubKindID), account = Integer.toString(cycle.AccountID),
                item = Integer.toString(cycle.ItemID), create = DateUtils.getDateString(1);
        // Type 2 writes an income and every other type writes an expense, always with rev1 "0", so
        // cycle rows are never marked as transfers. Insert errors propagate as SQLException.
        if (cycle.Type == 2) {
            insertIncome(money, date, kind, kinds, account, cycle.Remark, item, create, cycle.PhotoPath,
                    cycle.Invoice, cycle.LatLng, cycle.Address, "0", cycle.Rate);
        } else {
            insertExpense(money, date, kind, kinds, account, cycle.Remark, item, create, cycle.PhotoPath,
                    cycle.Invoice, cycle.LatLng, cycle.Address, "0", cycle.Rate, cycle.InvoiceJson,
                    cycle.rev5, cycle.rev6);
        }
    }

    /**
     * True when a record holds this invoice number (i_invoice is "number,code") on this date.
     */
    public boolean isInvoiceSaved(String invNum, String date) {
        // invNum followed by % matches any i_invoice that starts with invNum, so "AB123" matches
        // "AB123,xyz"; the date must match exactly.
        Cursor cursor = getDatabase().rawQuery("SELECT _id FROM rec_table WHERE i_invoice LIKE ? AND i_date=?",
                new String[]{invNum + "%", date});
        boolean saved = cursor.moveToFirst();
        cursor.close();
        return saved;
    }
}
