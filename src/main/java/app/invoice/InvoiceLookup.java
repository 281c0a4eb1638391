/*
 * Reports whether any rec_table row's i_invoice starts with the given number. It opens and closes
 * the database on each call, and returns false for empty input.
 */
package app.invoice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import valneria.utils.PrefUtils;

import valneria.helper.database.DatabaseHelper;

public class InvoiceLookup {

    public static boolean invoiceExists(Context context, String invoiceNum) {
        if (PrefUtils.isEmpty(invoiceNum)) return false;
        boolean exists = false;
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor mCursor =
                db.rawQuery("select * from rec_table WHERE i_invoice like ? ", new String[]{invoiceNum + "%"});
        if (mCursor.moveToNext()) {
            exists = true;
        }
        mCursor.close();
        db.close();
        return exists;
    }
}
