/*
 * Moves rows of seven SQLite tables between this SQLiteOpenHelper subclass and a separate
 * DatabaseHelper, reshaping columns table by table on the way. migrateTable and importTable read
 * from a ValneRiaDatabaseHelper and insert into the DatabaseHelper, while copyTable and
 * restoreTable read from a DatabaseHelper and write into a ValneRiaDatabaseHelper. Each of these
 * builds one ContentValues per source row, applies renames and defaults chosen by table name, and
 * inserts every row inside a single transaction, so in migrate, import and restore one failed
 * insert rolls back the whole table. The instance field database is shared by queryTable,
 * openDatabase and closeDatabase, and each of the four transfer methods closes the DatabaseHelper
 * it was given when it finishes normally.
 */
package valneria.helper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.format.DateFormat;

import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.utils.DateUtils;

import java.sql.Date;

public class ValneRiaDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static, so it is shared by all instances; every constructor call overwrites it with the name
     * passed in, and the last helper built wins.
     */
    public static String databaseName = "valneria_db";

    /**
     * Holds whichever connection openDatabase or queryTable fetched last; closeDatabase closes
     * only that one.
     */
    public SQLiteDatabase database;

    /**
     * The helper uses the given file name and schema version with no cursor factory; the database
     * itself is opened lazily by openDatabase or queryTable.
     */
    public ValneRiaDatabaseHelper(final Context context, final String name, final int version) {
        super(context, name, null, version);
        ValneRiaDatabaseHelper.databaseName = name;
        StringBuilder sb = new StringBuilder();
        sb.append("DB_ex name : ");
        sb.append(ValneRiaDatabaseHelper.databaseName);
    }

    /**
     * Copies every row of one table from a ValneRiaDatabaseHelper into the DatabaseHelper,
     * renaming legacy columns and filling defaults per table; any failed insert throws and rolls
     * back every row already inserted for this table.
     */
    public void migrateTable(final Context context, final ValneRiaDatabaseHelper from, final DatabaseHelper to, final String tableName) throws Exception {
        Cursor cursor = from.queryTable(tableName);
        final SQLiteDatabase database = to.getDatabase();
        Cursor newTableCursor = to.queryTable(tableName);
        // Only the first min(source, destination) columns are copied, by position, under the
        // source column names; with 22 source columns and 20 destination columns, columns 0 to 19
        // are copied and the last two are dropped.
        int columnCount = cursor.getColumnCount();
        if (newTableCursor.getColumnCount() < cursor.getColumnCount()) {
            columnCount = newTableCursor.getColumnCount();
        }
        newTableCursor.close();
        // The count is taken before iteration and is non-zero whenever moveToFirst succeeds, so
        // the progress division below never divides by zero.
        final int count = cursor.getCount();
        // An empty source table opens no transaction and only closes the connection, the cursor
        // and the target helper.
        if (cursor.moveToFirst()) {
            database.beginTransaction();
            int nRow = 0;
            try {
                while (true) {
                    final ContentValues rowValues = new ContentValues();
                    for (int i = 0; i < columnCount; ++i) {
                        final String val = cursor.getString(i);
                        rowValues.put(cursor.getColumnName(i), val);
                    }
                    // Record rows get i_gps defaulted to "0,0", i_rev2 turned from empty into "",
                    // and the old rev3 to rev6 columns renamed to i_rev3 to i_rev6.
                    if (tableName.equalsIgnoreCase("rec_table")) {
                        if (rowValues.containsKey("i_gps")) {
                            final String val2 = rowValues.getAsString("i_gps");
                            rowValues.remove("i_gps");
                            rowValues.put("i_gps", PrefUtils.isEmpty(val2) ? "0,0" : val2);
                        } else {
                            rowValues.put("i_gps", "0,0");
                        }
                        if (rowValues.containsKey("i_rev2")) {
                            final String val2 = PrefUtils.isEmpty(rowValues.getAsString("i_rev2")) ? "" : rowValues.getAsString("i_rev2");
                            rowValues.put("i_rev2", val2);
                        } else {
                            rowValues.put("i_rev2", "");
                        }
                        // Each rename removes the old key first so only the new column name
                        // reaches insert; a destination table without the old name would otherwise
                        // reject the row.
                        if (rowValues.containsKey("rev3")) {
                            final String val2 = rowValues.getAsString("rev3");
                            rowValues.remove("rev3");
                            rowValues.put("i_rev3", val2);
                        }
                        if (rowValues.containsKey("rev4")) {
                            final String val2 = rowValues.getAsString("rev4");
                            rowValues.remove("rev4");
                            rowValues.put("i_rev4", val2);
                        }
                        if (rowValues.containsKey("rev5")) {
                            final String val2 = rowValues.getAsString("rev5");
                            rowValues.remove("rev5");
                            rowValues.put("i_rev5", val2);
                        }
                        if (rowValues.containsKey("rev6")) {
                            final String val2 = rowValues.getAsString("rev6");
                            rowValues.remove("rev6");
                            rowValues.put("i_rev6", val2);
                        }
                        // A rev7 value becomes i_rate; without rev7, any i_rate copied from the
                        // source is replaced by "1".
                        if (rowValues.containsKey("rev7")) {
                            final String val2 = rowValues.getAsString("rev7");
                            rowValues.remove("rev7");
                            rowValues.put("i_rate", val2);
                        } else {
                            rowValues.put("i_rate", "1");
                        }
                        // Progress is the percentage of rows already handled, computed with
                        // integer division: row 50 of 200 gives 100 * 50 / 200 = 25, and only
                        // rec_table reports it.
                        final int pergress = 100 * nRow / count;
                        DialogHelper.updateProgressText(context, pergress);
                        ++nRow;
                    } else if (tableName.equalsIgnoreCase("item_table")) {
                        // The item sort value moves from itemsort into rev1.
                        if (rowValues.containsKey("itemsort")) {
                            final String val2 = rowValues.getAsString("itemsort");
                            rowValues.remove("itemsort");
                            rowValues.put("rev1", val2);
                        }
                    } else if (tableName.equalsIgnoreCase("acc_table")) {
                        // An account picture name with an "m" anywhere in it is kept; otherwise
                        // "m" is prefixed, so "3" becomes "m3", and a missing accpic becomes "m1".
                        if (rowValues.containsKey("accpic")) {
                            final String val2 = rowValues.getAsString("accpic");
                            rowValues.remove("accpic");
                            if (val2.indexOf("m") >= 0) {
                                rowValues.put("accpic", val2);
                            } else {
                                rowValues.put("accpic", "m" + val2);
                            }
                        } else {
                            rowValues.put("accpic", "m1");
                        }
                        // accsort is stored as an Integer: empty gives 0, "5" gives 5, and
                        // non-numeric text makes Integer.valueOf throw, which aborts and rolls
                        // back the table.
                        if (rowValues.containsKey("accsort")) {
                            final String val2 = rowValues.getAsString("accsort");
                            rowValues.remove("accsort");
                            rowValues.put("accsort", PrefUtils.isEmpty(val2) ? Integer.valueOf(0) : Integer.valueOf(val2));
                        } else {
                            rowValues.put("accsort", 0);
                        }
                    } else if (tableName.equalsIgnoreCase("kind_table")
                        || tableName.equalsIgnoreCase("kinds_table")
                        || tableName.equalsIgnoreCase("in_kind_table")
                        || tableName.equalsIgnoreCase("in_kinds_table")) {
                        // An empty premoney becomes the string "0", while a missing one becomes
                        // the integer 0.
                        if (rowValues.containsKey("premoney")) {
                            final String val2 = rowValues.getAsString("premoney");
                            rowValues.remove("premoney");
                            rowValues.put("premoney", PrefUtils.isEmpty(val2) ? "0" : val2);
                        } else {
                            rowValues.put("premoney", 0);
                        }
                        // Both branches store "1", so every category row arrives with rate "1"
                        // whatever the source held.
                        if (rowValues.containsKey("rate")) {
                            rowValues.put("rate", "1");
                        } else {
                            rowValues.put("rate", "1");
                        }
                        // A non-empty sort is reread through getAsInteger and stored as an
                        // Integer; an empty or missing sort becomes 0.
                        if (rowValues.containsKey("sort")) {
                            final String val2 = rowValues.getAsString("sort");
                            rowValues.put("sort", PrefUtils.isEmpty(val2) ? Integer.valueOf(0) : rowValues.getAsInteger("sort").intValue());
                        } else {
                            rowValues.put("sort", 0);
                        }
                        // Only kind_table and in_kind_table get a default picture, "k99" and "i99"
                        // respectively, when pic is missing or empty; kinds_table and
                        // in_kinds_table keep theirs untouched.
                        if (tableName.equalsIgnoreCase("kind_table")) {
                            if (rowValues.containsKey("pic")) {
                                if (PrefUtils.isEmpty(rowValues.getAsString("pic"))) {
                                    rowValues.remove("pic");
                                    rowValues.put("pic", "k99");
                                }
                            } else {
                                rowValues.put("pic", "k99");
                            }
                        }
                        if (tableName.equalsIgnoreCase("in_kind_table")) {
                            if (rowValues.containsKey("pic")) {
                                if (PrefUtils.isEmpty(rowValues.getAsString("pic"))) {
                                    rowValues.remove("pic");
                                    rowValues.put("pic", "i99");
                                }
                            } else {
                                rowValues.put("pic", "i99");
                            }
                        }
                    }
                    // insert returns -1 on failure, which is turned into an exception so the
                    // transaction is never marked successful.
                    final long insertId = database.insert(tableName, null, rowValues);
                    if (insertId < 0L) {
                        throw new Exception(String.format("Can't insert %s row", tableName));
                    }
                    // The transaction is marked successful only after the last row has been
                    // inserted, so a partly copied table is never committed.
                    if (!cursor.moveToNext()) {
                        database.setTransactionSuccessful();
                        break;
                    }
                }
            } catch (Exception e) {
                // The rethrown Exception keeps only the original message, not its type or stack
                // trace.
                throw new Exception(e.getMessage());
            } finally {
                // Runs on success and failure: ending the transaction commits or rolls back, and
                // the target connection, source cursor and target helper are then closed.
                database.endTransaction();
                database.close();
                cursor.close();
                to.close();
            }
        } else {
            database.close();
            cursor.close();
            to.close();
        }
    }

    /**
     * Same flow as migrateTable, but record date columns are converted from epoch seconds to text
     * and only account rows are reshaped; record rows get no renames or defaults.
     */
    public void importTable(final Context context, final ValneRiaDatabaseHelper from, final DatabaseHelper to, final String tableName) throws Exception {
        Cursor cursor = from.queryTable(tableName);
        final SQLiteDatabase database = to.getDatabase();
        Cursor newTableCursor = to.queryTable(tableName);
        // As in migrateTable, only the smaller of the two column counts is copied, by position.
        int columnCount = cursor.getColumnCount();
        if (newTableCursor.getColumnCount() < cursor.getColumnCount()) {
            columnCount = newTableCursor.getColumnCount();
        }
        newTableCursor.close();
        final int count = cursor.getCount();
        if (cursor.moveToFirst()) {
            database.beginTransaction();
            int nRow = 0;
            try {
                do {
                    final ContentValues rowValues = new ContentValues();
                    for (int i = 0; i < columnCount; ++i) {
                        String val = cursor.getString(i);
                        // In the schema createTables builds, positions 2 and 8 of rec_table are
                        // i_date and i_create, so the check depends on the source column order
                        // matching that schema.
                        if (tableName.equalsIgnoreCase("rec_table") && (i == 2 || i == 8)) {
                            // Date columns hold epoch seconds; store them as yyyy/MM/dd text
                            final long lDate = cursor.getLong(i) * 1000L;
                            val = DateFormat.format("yyyy/MM/dd", new Date(lDate)).toString();
                        }
                        rowValues.put(cursor.getColumnName(i), val);
                    }
                    // Record rows only report progress here, using the same integer percentage as
                    // migrateTable.
                    if (tableName.equalsIgnoreCase("rec_table")) {
                        final int pergress = 100 * nRow / count;
                        DialogHelper.updateProgressText(context, pergress);
                        ++nRow;
                    } else if (tableName.equalsIgnoreCase("acc_table")) {
                        // Unlike migrateTable, a null accpic value is treated like a missing one
                        // and becomes "m1".
                        if (rowValues.containsKey("accpic") && rowValues.getAsString("accpic") != null) {
                            final String val2 = rowValues.getAsString("accpic");
                            rowValues.remove("accpic");
                            if (val2.indexOf("m") >= 0) {
                                rowValues.put("accpic", val2);
                            } else {
                                rowValues.put("accpic", "m" + val2);
                            }
                        } else {
                            rowValues.put("accpic", "m1");
                        }
                        if (rowValues.containsKey("accsort")) {
                            final String val2 = rowValues.getAsString("accsort");
                            rowValues.remove("accsort");
                            rowValues.put("accsort", PrefUtils.isEmpty(val2) ? Integer.valueOf(0) : Integer.valueOf(val2));
                        } else {
                            rowValues.put("accsort", 0);
                        }
                    }
                    final long insertId = database.insert(tableName, null, rowValues);
                    if (insertId < 0L) {
                        throw new Exception(String.format("Could not insert %s row", tableName));
                    }
                } while (cursor.moveToNext());
                // Reached only after the do-while has inserted every row without throwing.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            } finally {
                // As in migrateTable, the connections and cursor are closed here on failure as
                // well as on success.
                database.endTransaction();
                database.close();
                cursor.close();
                to.close();
            }
        } else {
            database.close();
            cursor.close();
            to.close();
        }
    }

    /**
     * Copies a table from a DatabaseHelper into this helper's database with the same item, account
     * and category reshaping as migrateTable; rec_table rows are copied as they are.
     */
    public void copyTable(final DatabaseHelper from, final ValneRiaDatabaseHelper to, final String tableName) {
        final Cursor cursor = from.queryTable(tableName);
        // openDatabase stores the connection in the target helper's database field as well as
        // returning it.
        final SQLiteDatabase database = to.openDatabase();
        try {
        // An empty source starts no transaction, and the finally block only closes things.
        if (cursor.moveToFirst()) {
            database.beginTransaction();
            do {
                final ContentValues rowValues = new ContentValues();
                // All source columns are copied here, so every source column name must exist in
                // the target table or that row's insert fails.
                for (int j = 0; j < cursor.getColumnCount(); ++j) {
                    final String val = cursor.getString(j);
                    rowValues.put(cursor.getColumnName(j), val);
                }
                if (tableName.equalsIgnoreCase("item_table")) {
                    if (rowValues.containsKey("itemsort")) {
                        final String val2 = rowValues.getAsString("itemsort");
                        rowValues.remove("itemsort");
                        rowValues.put("rev1", val2);
                    }
                } else if (tableName.equalsIgnoreCase("acc_table")) {
                    if (rowValues.containsKey("accpic")) {
                        final String val2 = rowValues.getAsString("accpic");
                        rowValues.remove("accpic");
                        if (val2.indexOf("m") >= 0) {
                            rowValues.put("accpic", val2);
                        } else {
                            rowValues.put("accpic", "m" + val2);
                        }
                    } else {
                        rowValues.put("accpic", "m1");
                    }
                    if (rowValues.containsKey("accsort")) {
                        final String val2 = rowValues.getAsString("accsort");
                        rowValues.remove("accsort");
                        rowValues.put("accsort", PrefUtils.isEmpty(val2) ? Integer.valueOf(0) : Integer.valueOf(val2));
                    } else {
                        rowValues.put("accsort", 0);
                    }
                } else if (tableName.equalsIgnoreCase("kind_table")
                    || tableName.equalsIgnoreCase("kinds_table")
                    || tableName.equalsIgnoreCase("in_kind_table")
                    || tableName.equalsIgnoreCase("in_kinds_table")) {
                    if (rowValues.containsKey("premoney")) {
                        final String val2 = rowValues.getAsString("premoney");
                        rowValues.remove("premoney");
                        rowValues.put("premoney", PrefUtils.isEmpty(val2) ? "0" : val2);
                    } else {
                        rowValues.put("premoney", 0);
                    }
                    if (rowValues.containsKey("rate")) {
                        rowValues.put("rate", "1");
                    } else {
                        rowValues.put("rate", "1");
                    }
                    if (rowValues.containsKey("sort")) {
                        final String val2 = rowValues.getAsString("sort");
                        rowValues.put("sort", PrefUtils.isEmpty(val2) ? Integer.valueOf(0) : rowValues.getAsInteger("sort").intValue());
                    } else {
                        rowValues.put("sort", 0);
                    }
                    if (tableName.equalsIgnoreCase("kind_table")) {
                        if (rowValues.containsKey("pic")) {
                            if (PrefUtils.isEmpty(rowValues.getAsString("pic"))) {
                                rowValues.remove("pic");
                                rowValues.put("pic", "k99");
                            }
                        } else {
                            rowValues.put("pic", "k99");
                        }
                    }
                    if (tableName.equalsIgnoreCase("in_kind_table")) {
                        if (rowValues.containsKey("pic")) {
                            if (PrefUtils.isEmpty(rowValues.getAsString("pic"))) {
                                rowValues.remove("pic");
                                rowValues.put("pic", "i99");
                            }
                        } else {
                            rowValues.put("pic", "i99");
                        }
                    }
                }
                // The insert result is not checked, so a row that fails to insert is skipped and
                // the copy continues with the next one.
                database.insert(tableName, null, rowValues);
            } while (cursor.moveToNext());
            // Success is marked and the transaction ended inside the try, so the finally block
            // only needs to end a transaction left open by an exception, which rolls it back.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        } finally {
            if (database.inTransaction()) {
                database.endTransaction();
            }
            // The cursor, this helper's connection and the source DatabaseHelper are closed in
            // every case.
            cursor.close();
            database.close();
            from.close();
        }
    }

    /**
     * Reverse of importTable: reads a table from a DatabaseHelper and writes it into this helper's
     * database, turning rec_table date text back into epoch seconds and reshaping record columns;
     * a failed insert throws and rolls back the table.
     */
    public void restoreTable(final Context context, final DatabaseHelper from, final ValneRiaDatabaseHelper to, final String tableName) throws Exception {
        final Cursor cursor = from.queryTable(tableName);
        final SQLiteDatabase database = to.openDatabase();
        final int count = cursor.getCount();
        if (cursor.moveToFirst()) {
            database.beginTransaction();
            int nRow = 0;
            try {
                // The outer loop handles one row per pass; the inner loop walks the columns, and
                // once the index passes the last column it reshapes and inserts the row, then
                // either commits and leaves rowLoop or starts the next row with a fresh
                // ContentValues.
                rowLoop: while (true) {
                    final ContentValues rowValues = new ContentValues();
                    int i = 0;
                    while (true) {
                        if (i < cursor.getColumnCount()) {
                            String val = cursor.getString(i);
                            if (tableName.equalsIgnoreCase("rec_table") && (i == 2 || i == 8)) {
                                // Date columns are converted back to epoch seconds
                                try {
                                    // DateUtils.parseDate gives milliseconds, which are divided by
                                    // 1000 with truncation to get seconds; empty values pass
                                    // through unchanged.
                                    if (!PrefUtils.isEmpty(val)) {
                                        final long lDate = DateUtils.parseDate(val).getTime();
                                        final java.sql.Date date = new java.sql.Date(lDate);
                                        DateFormat.format("MM/dd/yyyy", date).toString();
                                        val = Long.toString(lDate / 1000L);
                                    }
                                } catch (Exception e) {
                                    // A date that fails to parse is logged and kept in its
                                    // original text form rather than aborting the restore.
                                    e.printStackTrace();
                                }
                            }
                            rowValues.put(cursor.getColumnName(i), val);
                            ++i;
                        } else {
                            // Reached once per row after all columns are read; record rows get the
                            // same i_gps, i_rev2 and rev3 to rev6 handling as migrateTable.
                            if (tableName.equalsIgnoreCase("rec_table")) {
                                if (rowValues.containsKey("i_gps")) {
                                    final String val2 = rowValues.getAsString("i_gps");
                                    rowValues.remove("i_gps");
                                    rowValues.put("i_gps", PrefUtils.isEmpty(val2) ? "0,0" : val2);
                                } else {
                                    rowValues.put("i_gps", "0,0");
                                }
                                if (rowValues.containsKey("i_rev2")) {
                                    final String val2 = PrefUtils.isEmpty(rowValues.getAsString("i_rev2")) ? "" : rowValues.getAsString("i_rev2");
                                    rowValues.put("i_rev2", val2);
                                } else {
                                    rowValues.put("i_rev2", "");
                                }
                                if (rowValues.containsKey("rev3")) {
                                    final String val2 = rowValues.getAsString("rev3");
                                    rowValues.remove("rev3");
                                    rowValues.put("i_rev3", val2);
                                }
                                if (rowValues.containsKey("rev4")) {
                                    final String val2 = rowValues.getAsString("rev4");
                                    rowValues.remove("rev4");
                                    rowValues.put("i_rev4", val2);
                                }
                                if (rowValues.containsKey("rev5")) {
                                    final String val2 = rowValues.getAsString("rev5");
                                    rowValues.remove("rev5");
                                    rowValues.put("i_rev5", val2);
                                }
                                if (rowValues.containsKey("rev6")) {
                                    final String val2 = rowValues.getAsString("rev6");
                                    rowValues.remove("rev6");
                                    rowValues.put("i_rev6", val2);
                                }
                                if (rowValues.containsKey("rev7")) {
                                    final String val2 = rowValues.getAsString("rev7");
                                    rowValues.remove("rev7");
                                    rowValues.put("i_rate", val2);
                                } else if (rowValues.containsKey("i_rate")) {
                                    final String kindid = rowValues.getAsString("i_kind");
                                    if (!PrefUtils.isEmpty(rowValues.getAsString("i_rate")) || kindid.equalsIgnoreCase("0")) {
                                        // For rows whose i_kind is "0", i_rate and i_gps are
                                        // dropped from the insert, so the table's column defaults
                                        // fill them, which are '1' and '' in the schema
                                        // createTables builds.
                                        if (kindid.equalsIgnoreCase("0")) {
                                            rowValues.remove("i_rate");
                                            rowValues.remove("i_gps");
                                        }
                                    } else {
                                        rowValues.put("i_rate", 1);
                                    }
                                }
                                // Same integer percentage as migrateTable, reported for rec_table
                                // only.
                                final int pergress = 100 * nRow / count;
                                DialogHelper.updateProgressText(context, pergress);
                                ++nRow;
                            }
                            final long insertId = database.insert(tableName, null, rowValues);
                            if (insertId < 0L) {
                                throw new Exception("Could not insert row");
                            }
                            if (!cursor.moveToNext()) {
                                database.setTransactionSuccessful();
                                break rowLoop;
                            }
                            continue rowLoop;
                        }
                    }
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            } finally {
                // Ending the transaction commits when the last row set success and rolls back
                // otherwise; this method leaves the connection open.
                database.endTransaction();
            }
        }
        // The cursor and source helper are closed only when no exception escaped; an empty source
        // skips the transaction and comes straight here.
        cursor.close();
        from.close();
    }

    /**
     * On Android P and later, write-ahead logging is turned off for every connection, so committed
     * data is kept in the main database file instead of a separate log file.
     */
    @Override
    public void onConfigure(final SQLiteDatabase db) {
        super.onConfigure(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * A new database file gets the seven tables from createTables.
     */
    @Override
    public void onCreate(final SQLiteDatabase database) {
        createTables(database);
    }

    /**
     * Statements run in order inside one try, so an error in any CREATE, such as a table that
     * already exists, is only logged and leaves the remaining tables uncreated.
     */
    public void createTables(final SQLiteDatabase database) {
        try {
            database.execSQL("CREATE TABLE rec_table (_id INTEGER primary key autoincrement, i_money text, i_date datetime, i_kind Text, i_kinds Text, i_account Text, i_remark Text,  i_item Text, i_create datetime , i_type Text, i_photo Text, i_invoice Text, i_rev1 Text, i_gps Text DEFAULT '', i_rev2 Text  DEFAULT '', i_rev3 TEXT  DEFAULT '', i_rev4 TEXT  DEFAULT '', i_rev5 TEXT  DEFAULT '', i_rev6 TEXT  DEFAULT '', i_rate TEXT  DEFAULT '1')");
            database.execSQL("CREATE TABLE kind_table (_id INTEGER primary key autoincrement,  kindtext text,premoney Integer DEFAULT 0,rate text DEFAULT '1',pic text DEFAULT '', sort Integer DEFAULT 0,rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')");
            database.execSQL("CREATE TABLE kinds_table (_id INTEGER primary key autoincrement,  kindid INTEGER,kindstext TEXT,premoney Integer DEFAULT 0,rate text DEFAULT '1',pic text DEFAULT '',sort Integer DEFAULT 0,rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')");
            database.execSQL("CREATE TABLE in_kind_table (_id INTEGER primary key autoincrement,  kindtext text,premoney Integer DEFAULT 0,rate text  DEFAULT '1',pic text  DEFAULT '',sort Integer  DEFAULT 0,rev1 text  DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')");
            database.execSQL("CREATE TABLE in_kinds_table (_id INTEGER primary key autoincrement,  kindid INTEGER,kindstext TEXT,premoney Integer DEFAULT 0,rate text DEFAULT '1',pic text DEFAULT '',sort Integer DEFAULT 0,rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')");
            database.execSQL("CREATE TABLE acc_table (_id INTEGER primary key autoincrement,  acctext text,accrate TEXT,accnote TEXT,accmoney TEXT,accsort INTEGER DEFAULT 0,accpic TEXT,accinit TEXT DEFAULT '1',rev1 text DEFAULT '', rev2 text DEFAULT '', rev3 text DEFAULT '')");
            database.execSQL("CREATE TABLE item_table (_id INTEGER primary key autoincrement,  itemtext text, rev1 text DEFAULT '', rev2 text  DEFAULT '', rev3 text DEFAULT '')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so a higher version number passed to the constructor changes nothing in an existing
     * schema.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db,final  int oldVersion,final  int newVersion) {
    }

    /**
     * Returns the connection and keeps it in the shared database field, so a later closeDatabase
     * closes it.
     */
    public SQLiteDatabase openDatabase() {
        database = getReadableDatabase();
        return database;
    }

    /**
     * Drops all seven tables if present and then recreates them empty through onCreate.
     */
    public void dropAllTables(final SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS rec_table");
        database.execSQL("DROP TABLE IF EXISTS kind_table");
        database.execSQL("DROP TABLE IF EXISTS kinds_table");
        database.execSQL("DROP TABLE IF EXISTS acc_table");
        database.execSQL("DROP TABLE IF EXISTS item_table");
        database.execSQL("DROP TABLE IF EXISTS in_kind_table");
        database.execSQL("DROP TABLE IF EXISTS in_kinds_table");
        onCreate(database);
    }

    /**
     * Sets each record's i_rate to the accrate of the account it points at; records whose
     * i_account matches no acc_table _id are left as they are because of the inner join.
     */
    public void fixRecordRates(final DatabaseHelper to) {
        final SQLiteDatabase database = to.getDatabase();
        Cursor cCursor = database.rawQuery("SELECT A._id,B.accrate FROM rec_table A INNER JOIN acc_table B on A.i_account=B._id", null);
        if (cCursor.moveToFirst()) {
            do {
                // Each record is updated with its own statement and no transaction, so a failure
                // partway leaves earlier updates in place.
                database.execSQL("UPDATE rec_table SET i_rate=? WHERE _id=?", new Object[]{cCursor.getString(1), cCursor.getString(0)});
            } while (cCursor.moveToNext());
        }
        // Only the cursor is closed; the connection from the DatabaseHelper stays open.
        cCursor.close();
    }

    /**
     * Does nothing when neither openDatabase nor queryTable has been called yet.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Returns every row and column of the table with no ordering, and also replaces the shared
     * database field with the connection used.
     */
    public Cursor queryTable(final String tableName) {
        database = getReadableDatabase();
        return database.query(tableName, null, null, null, null, null, null);
    }
}
